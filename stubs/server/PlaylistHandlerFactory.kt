// Stand-in for the app's playlist server, whose https address stays hidden and can't be reached
// here: once installed, every https request the app makes is answered with the local M3U file
// that the system property "hdtv.playlist" names. With no such file the request fails, as an
// unreachable server would. Other protocols keep the JDK's own handlers.
package server

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

object PlaylistHandlerFactory : URLStreamHandlerFactory {

    /** Installs the factory for this JVM; a second call, from any class loader, changes nothing. */
    fun install(playlist: File) {
        System.setProperty("hdtv.playlist", playlist.absolutePath)
        try {
            URL.setURLStreamHandlerFactory(this)
        } catch (alreadySet: Error) {
            // The JVM takes one factory only; the one set reads the same property.
        }
    }

    override fun createURLStreamHandler(protocol: String): URLStreamHandler? =
        if (protocol != "https") null else object : URLStreamHandler() {
            override fun openConnection(url: URL): URLConnection = object : URLConnection(url) {
                override fun connect() {}

                override fun getInputStream(): InputStream {
                    val file = File(System.getProperty("hdtv.playlist") ?: "")
                    if (!file.isFile) throw FileNotFoundException("no playlist at $file for $url")
                    return file.inputStream()
                }
            }
        }
}
