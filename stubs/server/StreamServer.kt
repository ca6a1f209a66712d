// Stand-in for the channels' stream servers: a small HTTP server on 127.0.0.1. A path ending in
// .ts gets a segment of MPEG-TS null packets (decoding video is the device's job, so no picture
// is made), a path under /status/CODE/ gets that status, and any other path a live HLS media
// playlist. Every request is logged with its User-Agent and Referer.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StreamServer(port: Int = 0) : AutoCloseable {

    data class Request(val path: String, val userAgent: String?, val referer: String?)

    val requests = CopyOnWriteArrayList<Request>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    /** A live media playlist of three segments beside [path], named by absolute URLs. */
    private fun playlist(host: String, path: String) =
        (listOf("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:4", "#EXT-X-MEDIA-SEQUENCE:0") +
            (0..2).flatMap { listOf("#EXTINF:4.0,", "http://$host${path.substringBeforeLast('/')}/segment$it.ts") })
            .joinToString("\n", postfix = "\n").toByteArray()

    private val segment = ByteArray(188 * 16) { i ->
        when (i % 188) {
            0 -> 0x47
            1 -> 0x1F
            3 -> 0x10
            else -> 0xFF
        }.toByte()
    }

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val headers = exchange.requestHeaders
            val request = Request(path, headers.getFirst("User-Agent"), headers.getFirst("Referer"))
            requests += request
            val forced = Regex("^/status/(\\d{3})/").find(path)?.groupValues?.get(1)?.toInt()
            val body = when {
                forced != null -> null
                path.endsWith(".ts") -> segment
                else -> playlist(headers.getFirst("Host"), path)
            }
            val status = forced ?: 200
            println("stream server: GET $path (User-Agent: ${request.userAgent}, Referer: ${request.referer}) -> $status")
            exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
