// Stand-in for okhttp's Handshake, holding only the static that app.ui.ThunkDispatcher calls.
// okhttp is not on the class path: the app makes no request through it.
package okhttp3

class Handshake {
  companion object {
    /** Runs the function it is handed and gives its result. */
    @JvmStatic fun a(function: Function0<*>): Any? = function()
  }
}
