package io.github.dorterix.scrcpyforandroid.nativecore

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** An open stream to a service on the device, as plain byte streams; [close] closes it on both ends. */
class AdbSocketStream(
    val inputStream: InputStream,
    val outputStream: OutputStream,
    private val onClose: () -> Unit,
) : Closeable {
    override fun close() = onClose()
}
