// Stand-in for okhttp's internal RealWebSocket and WebSocketWriter, holding only the statics that
// app.ui.ThunkDispatcher calls. okhttp is not on the class path: the app opens no web socket.
package okhttp3.internal.ws

import kotlin.jvm.internal.Ref

class WebSocketWriter

class RealWebSocket {
  companion object {
    @JvmStatic fun a(writer: WebSocketWriter): Any? = Unit
    @JvmStatic fun b(webSocket: RealWebSocket): Any? = Unit
    @JvmStatic fun c(ref: Ref.ObjectRef<*>): Any? = Unit
  }
}
