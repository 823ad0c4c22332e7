// Stand-in for the scrcpy server file that the app bundles in its assets, which is not available here:
// a small placeholder that the stand-in device (stubs/device) accepts as the server.
package io.github.dorterix.scrcpyforandroid.scrcpy

import android.content.Context
import java.io.InputStream

/** The server file the app pushes when no custom server is set, and its version. */
internal object BundledServer {
    const val VERSION = "3.3.4"

    fun open(@Suppress("UNUSED_PARAMETER") context: Context): InputStream =
        "stand-in scrcpy server $VERSION\n".byteInputStream()
}
