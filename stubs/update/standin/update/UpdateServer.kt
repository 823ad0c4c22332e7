// Stand-in for the update service behind AppUpdateChecker: a small HTTP server on 127.0.0.1 that
// answers every request with its latest release as JSON. Tests and runs point the app's
// update-service setting at it.
package standin.update

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class UpdateServer(
    @Volatile var latestVersion: String,
    @Volatile var prerelease: Boolean = false,
) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = JSONObject()
                .put("tag_name", "v$latestVersion")
                .put("prerelease", prerelease)
                .toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The address to put in the update-service setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/releases/latest"

    override fun close() = server.stop(0)
}
