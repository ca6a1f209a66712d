// Stand-in for okhttp's internal Http2Connection, holding only the static that
// app.ui.ThunkDispatcher calls. okhttp is not on the class path: the app opens no HTTP/2 connection.
package okhttp3.internal.http2

class Http2Connection {
  companion object {
    @JvmStatic fun g(connection: Http2Connection): Any? = Unit
  }
}
