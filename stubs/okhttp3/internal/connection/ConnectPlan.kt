// Stand-in for okhttp's internal ConnectPlan, holding only the static that app.ui.ThunkDispatcher
// calls. okhttp is not on the class path: the app opens no connection through it.
package okhttp3.internal.connection

import okhttp3.Handshake

class ConnectPlan {
  companion object {
    @JvmStatic fun b(handshake: Handshake): Any? = Unit
  }
}
