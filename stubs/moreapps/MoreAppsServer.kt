// Stand-in for the more-apps server, which can't be had here. The app decrypts its address from its
// config (http://ackadinfo.in/moreapps_close/moreapps_close.php) and reads from it the list of apps
// (img, title, playstore) and their icons. This serves the files under www/ by the path of each
// request. The app reaches it as its HTTP proxy, through the JVM settings http.proxyHost and
// http.proxyPort, so the app's address stays as it is.
package moreapps

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object MoreAppsServer {
    /** Serves the files under root on a free port of this machine; the port is the server's address. */
    fun start(root: File): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            if (file.isFile) {
                val body = file.readBytes()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
        return server
    }
}
