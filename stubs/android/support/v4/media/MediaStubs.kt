// Stand-in: members that MediaParcelCreator and MediaUtils need and that the real androidx classes
// keep out of reach. Each does the work its name stands for.
package android.support.v4.media

import android.support.v4.os.IResultReceiver
import android.support.v4.os.ResultReceiver
import androidx.recyclerview.widget.RecyclerView

/**
 * A ResultReceiver whose remote receiver is held in [remote]; the real class has no no-arg
 * constructor.
 */
class ParcelResultReceiver : ResultReceiver(null) {
  var remote: IResultReceiver? = null
}

/** The platform description that a MediaDescriptionCompat wraps. */
var MediaDescriptionCompat.frameworkDescription: Any?
  get() = mediaDescription
  set(value) {
    MediaDescriptionCompat::class.java.getDeclaredField("mDescriptionFwk")
      .apply { isAccessible = true }.set(this, value)
  }

/** RecyclerView's own label is package-private. */
fun RecyclerView.exceptionLabel(): String =
  " ${javaClass.name}, adapter:$adapter, layout:$layoutManager, context:$context"
