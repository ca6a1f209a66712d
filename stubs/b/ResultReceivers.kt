// Stand-in: the result receiver's binder interface, its proxy and its stub's static state, under
// the names a code shrinker gave them.
package b

import android.os.IBinder
import android.os.IInterface

/** The receiver interface; [b_3] is its binder descriptor. */
interface b_2 : IInterface {
  companion object {
    const val b_3 = "android.support.v4.os.IResultReceiver"
  }
}

/** The proxy for a remote receiver, holding its binder in [c]. */
class a_2 : b_2 {
  var c: IBinder? = null

  override fun asBinder(): IBinder? = c
}

/** The stub's static state; reading [d] initializes it. */
object c {
  @JvmField var d: b_2? = null
}
