/*
 * Lets one Function0 class stand in for several zero-argument callbacks: kind selects the branch,
 * and target is cast to the type that branch needs, so a mismatched pair throws
 * ClassCastException. Kind 0 returns Unit, and every other kind returns the result of a static
 * helper on okhttp, okio or Kotlin time classes.
 */
package app.ui

import com.privonia.hdtv.PlayerManager
import kotlin.jvm.internal.Ref
import kotlin.time.AbstractLongTimeSource
import okhttp3.Handshake
import okhttp3.internal.connection.ConnectPlan
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketWriter
import okio.internal.ResourceFileSystem

/** Dispatches a zero-arg `kotlin.Function0` invocation to a per-kind static thunk. */
class ThunkDispatcher(
    private val target: Any?,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {
            // If onError is null, nothing is reported, but Unit is still returned.
            0 -> {
                (target as PlayerManager).onError?.invoke("Liên kết lỗi")
                Unit
            }
            1 -> AbstractLongTimeSource.a(target as AbstractLongTimeSource)
            2 -> Handshake.a(target as Function0<*>)
            3 -> ConnectPlan.b(target as Handshake)
            4 -> Http2Connection.g(target as Http2Connection)
            5 -> RealWebSocket.b(target as RealWebSocket)
            6 -> RealWebSocket.a(target as WebSocketWriter)
            7 -> RealWebSocket.c(target as Ref.ObjectRef<*>)
            else -> ResourceFileSystem.b(target as ResourceFileSystem)
        }
}
