// Stand-in: the proxy that carries a result receiver's calls to a receiver in another process (the
// library keeps its own private).
package android.support.v4.os

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel

class ResultReceiverProxy : IResultReceiver {
  var binder: IBinder? = null

  override fun asBinder(): IBinder? = binder

  /** Sends the result one way through [binder], as the receiver's binder interface reads it. */
  override fun send(resultCode: Int, resultData: Bundle?) {
    val data = Parcel.obtain()
    try {
      data.writeInterfaceToken(IResultReceiver::class.java.name)
      data.writeInt(resultCode)
      if (resultData == null) {
        data.writeInt(0)
      } else {
        data.writeInt(1)
        resultData.writeToParcel(data, 0)
      }
      binder!!.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
    } finally {
      data.recycle()
    }
  }
}
