@file:Suppress("INVISIBLE_REFERENCE")

package io.github.dorterix.scrcpyforandroid.nativecore

import dadb.AdbConnection
import dadb.AdbShellPacket
import dadb.AdbShellStream
import dadb.Dadb
import dadb.SyncResult
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.sink
import okio.source

/** Shell v2 packet id that closes the command's stdin (dadb's own constant says 3, adbd reads 4). */
private const val ID_CLOSE_STDIN = 4

/** Regular file, rw-r--r--, as the full st_mode that sync SEND carries. */
private const val PUSH_MODE = 0x81A4

/**
 * The app's ADB connection to one device by host:port or over a USB tunnel, on dadb with the app's
 * own key pair ([DirectAdbTransport]). Every call runs on the IO dispatcher and fails with IOException.
 */
object NativeAdbService {
    @Volatile
    private var dadb: Dadb? = null
    @Volatile
    private var endpoint: Pair<String, Int>? = null

    /** The device connected now; null when none is. */
    val currentTarget: ConnectionTarget? get() = endpoint?.let { (host, port) -> ConnectionTarget(host, port) }

    /** Connects to [host]:[port] and completes the handshake; a key the device refuses fails here. */
    suspend fun connect(host: String, port: Int) = withContext(Dispatchers.IO) {
        disconnect()
        val connection = Dadb.create(host, port, DirectAdbTransport.adbKeyPair())
        try {
            // dadb connects lazily; asking for a feature makes it shake hands now.
            connection.supportsFeature("shell_v2")
        } catch (e: IOException) {
            connection.close()
            throw e
        }
        dadb = connection
        endpoint = host to port
    }

    /**
     * Connects over [input] and [output], an ADB tunnel's byte streams (a USB device's, [UsbAdbSession]),
     * and completes the handshake; there is no endpoint to connect to again.
     */
    suspend fun connect(input: InputStream, output: OutputStream) = withContext(Dispatchers.IO) {
        disconnect()
        dadb = TunnelDadb(input, output)
    }

    /** Checks that the device still answers; a dead connection is made again once, to the same endpoint. */
    suspend fun ensureConnectionResponsive() = withContext(Dispatchers.IO) {
        if (runCatching { current().shell("echo").exitCode == 0 }.getOrDefault(false)) return@withContext
        val (host, port) = endpoint ?: throw IOException("Not connected")
        connect(host, port)
    }

    /** Runs [command] and returns its standard output; a nonzero exit status fails with IOException. */
    suspend fun shell(command: String): String = withContext(Dispatchers.IO) {
        val response = current().shell(command)
        if (response.exitCode != 0) {
            throw IOException("Exit status ${response.exitCode}: ${response.allOutput.trim()}")
        }
        response.output
    }

    /** Writes [input] to [remotePath] on the device. */
    suspend fun push(input: InputStream, remotePath: String) = withContext(Dispatchers.IO) {
        current().push(input.source(), remotePath, PUSH_MODE, System.currentTimeMillis()).orThrowIo()
    }

    /** Copies the device's [remotePath] into [output]. */
    suspend fun pull(remotePath: String, output: OutputStream) = withContext(Dispatchers.IO) {
        current().pull(output.sink(), remotePath).orThrowIo()
    }

    /**
     * Opens a shell (`sh` when [command] is empty): the input stream gives its stdout and stderr and
     * ends at its exit; what is written to the output stream is its stdin. With [pty] it runs in a
     * pseudo-terminal, as an interactive terminal needs; otherwise raw, for output read by the app.
     */
    suspend fun openShellStream(command: String, pty: Boolean = false): AdbSocketStream = withContext(Dispatchers.IO) {
        val shell = AdbShellStream(current().open("shell,v2,${if (pty) "pty" else "raw"}:$command"))
        AdbSocketStream(ShellInput(shell), ShellOutput(shell)) {
            runCatching { shell.write(ID_CLOSE_STDIN, null) }
            shell.close()
        }
    }

    /** Opens the device's `localabstract:[name]` socket as raw byte streams. */
    suspend fun openLocalAbstract(name: String): AdbSocketStream = withContext(Dispatchers.IO) {
        val stream = current().open("localabstract:$name")
        AdbSocketStream(stream.source.inputStream(), stream.sink.outputStream(), stream::close)
    }

    /** Closes the connection, if any; [ensureConnectionResponsive] then no longer reconnects. */
    suspend fun disconnect() = withContext(Dispatchers.IO) {
        dadb?.close()
        dadb = null
        endpoint = null
    }

    private fun current(): Dadb = dadb ?: throw IOException("Not connected")

    private fun SyncResult.orThrowIo() {
        if (this is SyncResult.Failure) throw IOException(reason)
    }
}

/**
 * dadb's own connection over a tunnel's byte streams: the handshake runs as it is made. dadb keeps
 * AdbConnection internal (its public Dadb.create speaks TCP only), hence this file's suppression.
 */
private class TunnelDadb(input: InputStream, output: OutputStream) : Dadb {
    private val connection = AdbConnection.connect(input.source(), output.sink(), DirectAdbTransport.adbKeyPair())

    override fun open(destination: String) = connection.open(destination)

    override fun supportsFeature(feature: String) = connection.supportsFeature(feature)

    override fun close() = connection.close()
}

/** A shell's stdout and stderr packets as one byte stream, ending at the exit packet. */
private class ShellInput(private val shell: AdbShellStream) : InputStream() {
    private var chunk = ByteArray(0)
    private var position = 0
    private var ended = false

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        while (position == chunk.size) {
            if (ended) return -1
            when (val packet = shell.read()) {
                is AdbShellPacket.Exit -> ended = true
                else -> {
                    chunk = packet.payload
                    position = 0
                }
            }
        }
        val count = minOf(len, chunk.size - position)
        chunk.copyInto(b, off, position, position + count)
        position += count
        return count
    }
}

/** Writes become the shell's stdin packets. */
private class ShellOutput(private val shell: AdbShellStream) : OutputStream() {
    override fun write(b: Int) = write(byteArrayOf(b.toByte()))

    override fun write(b: ByteArray, off: Int, len: Int) = shell.write(0, b.copyOfRange(off, off + len))
}
