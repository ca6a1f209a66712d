// Stand-in: members that MediaParcelCreator and MediaUtils call under a code shrinker's names or
// that the real androidx classes keep out of reach. Each does the work its name stands for.
package android.support.v4.media

import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import androidx.recyclerview.widget.RecyclerView

/** The platform MediaDescription's getters, under the names the call sites use. */
object j_2 {
  fun g(description: MediaDescription): String? = description.mediaId
  fun i(description: MediaDescription): CharSequence? = description.title
  fun h(description: MediaDescription): CharSequence? = description.subtitle
  fun c(description: MediaDescription): CharSequence? = description.description
  fun e(description: MediaDescription): Bitmap? = description.iconBitmap
  fun f(description: MediaDescription): Uri? = description.iconUri
  fun d(description: MediaDescription): Bundle? = description.extras
}

/** The platform MediaDescription's media URI. */
object k_2 {
  fun a(description: MediaDescription): Uri? = description.mediaUri
}

/** A ResultReceiver whose remote receiver is held in [a]. */
class ParcelResultReceiver : ResultReceiver(null) {
  var a: b.b_2? = null
}

/** The real class has no no-arg constructor. */
fun ResultReceiver() = ParcelResultReceiver()

/** The platform description that a MediaDescriptionCompat wraps. */
var MediaDescriptionCompat.i: Any?
  get() = mediaDescription
  set(value) {
    MediaDescriptionCompat::class.java.getDeclaredField("mDescriptionFwk")
      .apply { isAccessible = true }.set(this, value)
  }

/** RecyclerView's own label is package-private. */
fun RecyclerView.exceptionLabel(): String =
  " ${javaClass.name}, adapter:$adapter, layout:$layoutManager, context:$context"
