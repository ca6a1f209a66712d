/*
 * Rebuilds objects from a Parcel for eight fixed kinds plus a fallback, using one creator class
 * whose behavior is picked by the kind number fixed at construction. Each branch of
 * createFromParcel reads values in the exact order they were written, so any change to a read
 * sequence must match the writing side. newArray uses the same kind number to make an array whose
 * element type matches what createFromParcel returns.
 */
package android.support.v4.media

import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.os.IResultReceiver
import android.support.v4.os.ResultReceiver
import android.support.v4.os.ResultReceiverProxy
import coil.memory.MemoryCache.Key
import com.google.android.material.badge.BadgeState
import com.google.android.material.internal.ParcelableSparseBooleanArray
import com.google.android.material.internal.ParcelableSparseIntArray
import java.util.Locale

/**
 * Kinds 0 to 7 select a specific type; every other value, negative ones included, falls to the
 * badge state branch in both methods.
 */
class MediaParcelCreator(
  val kind: Int,
) : Parcelable.Creator<Any?> {
  
  /**
   * Returns null only in kind 1, when the platform description creator yields null; other branches
   * return a new object or throw when the parcel data does not fit.
   */
  override fun createFromParcel(parcel: Parcel): Any? {
    return when (kind) {
      0 -> MediaBrowserCompat.MediaItem(parcel)

      1 -> {
        val platformDescription = MediaDescription.CREATOR.createFromParcel(parcel)
        if (platformDescription == null) {
          null
        } else {
          val id = platformDescription.mediaId
          val title = platformDescription.title
          val subtitle = platformDescription.subtitle
          val description = platformDescription.description
          val icon = platformDescription.iconBitmap
          val iconUri = platformDescription.iconUri
          var extras: Bundle? = platformDescription.extras
          // Extras are re-read with a class loader before any lookup, so that the stored media URI
          // can be taken from them.
          extras = extras?.let { MediaSessionCompat.unparcelWithClassLoader(it) }
          val mediaUri = extras?.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
          
          val finalExtras: Bundle? = if (mediaUri != null) {
            // Extras holding exactly the URI and the null flag had nothing else, so the compat
            // object gets null extras; a bundle with those two keys gives null, while one with
            // those two plus one more key gives a bundle holding only that key.
            if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
              null
            } else {
              extras.remove("android.support.v4.media.description.MEDIA_URI")
              extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
              extras
            }
          } else {
            extras
          }
          
          // A URI carried in extras wins; the platform's own media URI is used only when extras
          // carry none.
          val finalMediaUri = mediaUri ?: platformDescription.mediaUri
          val descriptionCompat =
            MediaDescriptionCompat(id, title, subtitle, description, icon, iconUri, finalExtras, finalMediaUri)
          descriptionCompat.frameworkDescription = platformDescription
          descriptionCompat
        }
      }

      2 -> MediaMetadataCompat(parcel)

      // The int must be read before the float, or the wrong bytes are read.
      3 -> RatingCompat(parcel.readInt(), parcel.readFloat())

      4 -> {
        val receiver = ParcelResultReceiver()
        // A null binder leaves the receiver with no remote.
        val binder = parcel.readStrongBinder()
        // Static read; it also initializes b.c.
        b.c.d
        receiver.remote =
          if (binder == null) {
            null
          } else {
            val localInterface = binder.queryLocalInterface(IResultReceiver::class.java.name)
            // A local interface that is an IResultReceiver is used as is; any other binder is
            // stored in a new ResultReceiverProxy.
            if (localInterface != null && localInterface is IResultReceiver) {
              localInterface
            } else {
              val proxy = ResultReceiverProxy()
              proxy.binder = binder
              proxy
            }
          }
        receiver
      }

      5 -> {
        // Reads a count, then the key array, then the value array; the array reads throw if the
        // stored length differs from size, and a negative size throws on allocation. With size 3,
        // pairs 0, 1 and 2 are put in order, so a repeated key keeps its last value.
        val size = parcel.readInt()
        val parcelableSparseBooleanArray = ParcelableSparseBooleanArray(size)
        val keys = IntArray(size)
        val values = BooleanArray(size)
        parcel.readIntArray(keys)
        parcel.readBooleanArray(values)
        repeat(size) {
          parcelableSparseBooleanArray.put(keys[it], values[it])
        }
        parcelableSparseBooleanArray
      }

      6 -> {
        // Same layout as kind 5, with int values in place of booleans.
        val size = parcel.readInt()
        val parcelableSparseIntArray = ParcelableSparseIntArray(size)
        val keys = IntArray(size)
        val values = IntArray(size)
        parcel.readIntArray(keys)
        parcel.readIntArray(values)
        repeat(size) {
          parcelableSparseIntArray.put(keys[it], values[it])
        }
        parcelableSparseIntArray
      }

      7 -> {
        // Throws if a null string was written for the key, an extra key or an extra value.
        val key = parcel.readString()!!
        val size = parcel.readInt()
        // Insertion order is kept; a duplicate extra key keeps only the last value read.
        val extras = LinkedHashMap<String, String>(size)
        repeat(size) {
          val extraKey = parcel.readString()!!
          val extraValue = parcel.readString()!!
          extras.put(extraKey, extraValue)
        }
        Key(key, extras)
      }

      else -> {
        val state = BadgeState.State()
        state.i = 255
        state.k = -2
        state.l = -2
        state.m = -2
        state.s = true
        state.apply {
          // Each readSerializable result is cast to its field type, so a stored null stays null
          // and a value of another type throws ClassCastException.
          a = parcel.readInt()
          b = parcel.readSerializable() as Int?
          c = parcel.readSerializable() as Int?
          d = parcel.readSerializable() as Int?
          e = parcel.readSerializable() as Int?
          f = parcel.readSerializable() as Int?
          g = parcel.readSerializable() as Int?
          h = parcel.readSerializable() as Int?
          i = parcel.readInt()
          j = parcel.readString()
          k = parcel.readInt()
          l = parcel.readInt()
          m = parcel.readInt()
          o = parcel.readString()
          p = parcel.readString()
          q = parcel.readInt()
          r = parcel.readSerializable() as Int?
          t = parcel.readSerializable() as Int?
          u = parcel.readSerializable() as Int?
          v = parcel.readSerializable() as Int?
          w = parcel.readSerializable() as Int?
          x = parcel.readSerializable() as Int?
          y = parcel.readSerializable() as Int?
          B = parcel.readSerializable() as Int?
          z = parcel.readSerializable() as Int?
          A = parcel.readSerializable() as Int?
          s = parcel.readSerializable() as Boolean?
          n = parcel.readSerializable() as Locale?
          C = parcel.readSerializable() as Boolean?
          D = parcel.readSerializable() as Int?
        }
        state
      }
    }
  }

  /**
   * The cast to Array<Any?> changes only the static type; the runtime array still has the kind's
   * element type and rejects other elements.
   */
  @Suppress("UNCHECKED_CAST")
  override fun newArray(size: Int): Array<Any?> {
    return when (kind) {
      0 -> arrayOfNulls<MediaBrowserCompat.MediaItem>(size)
      1 -> arrayOfNulls<MediaDescriptionCompat>(size)
      2 -> arrayOfNulls<MediaMetadataCompat>(size)
      3 -> arrayOfNulls<RatingCompat>(size)
      4 -> arrayOfNulls<ResultReceiver>(size)
      5 -> arrayOfNulls<ParcelableSparseBooleanArray>(size)
      6 -> arrayOfNulls<ParcelableSparseIntArray>(size)
      7 -> arrayOfNulls<Key>(size)
      else -> arrayOfNulls<BadgeState.State>(size)
    } as Array<Any?>
  }
}
