// Stand-in: the result receiver stub's static state, under the names a code shrinker gave it.
package b

import android.support.v4.os.IResultReceiver

/** The stub's static state; reading [d] initializes it. */
object c {
  @JvmField var d: IResultReceiver? = null
}
