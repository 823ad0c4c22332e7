/*
 * Runs shell commands one at a time over one persistent adb shell stream and returns each
 * command's output. open() obtains the stream on the IO dispatcher. execute() writes the command
 * plus a printf of a unique marker and the exit status, then reads until that marker appears. A
 * mutex keeps concurrent callers from interleaving on the shared stream, while interrupt() sends
 * Ctrl-C without taking it, so it can reach a command that execute() is still waiting on.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.AdbSocketStream
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InteractiveShellSession private constructor(
    private val stream: AdbSocketStream,
) : Closeable {

    /**
     * Serializes execute() calls so each caller reads only up to its own marker.
     */
    private val mutex = Mutex()

    suspend fun execute(command: String): String = withContext(Dispatchers.IO) {
        mutex.withLock {
            // The command is followed by a unique marker line carrying its exit status.
            val marker = "__SCRCPY_FILEMANAGER_${System.nanoTime()}__"
            // The command runs inside parentheses, a subshell in sh, and $? then holds its exit
            // status; the leading \n puts the marker on its own line even when the output lacks a
            // trailing newline.
            val payload = "($command)\n" +
                "printf '\\n$marker:%d\\n' $?\n"
            stream.outputStream.write(payload.toByteArray(Charsets.UTF_8))
            stream.outputStream.flush()
            readUntilMarker(marker)
        }
    }

    suspend fun interrupt(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Ctrl-C
            stream.outputStream.write(byteArrayOf(0x03))
            stream.outputStream.flush()
        }
    }

    override fun close() {
        runCatching { stream.close() }
    }

    private fun readUntilMarker(marker: String): String {
        val bytes = ByteArrayOutputStream()
        val chunk = ByteArray(4096)
        val markerPrefix = "\n$marker:"

        while (true) {
            val read = stream.inputStream.read(chunk)
            // A read result of zero or below before the marker is found means the shell ended, so
            // the call fails.
            if (read <= 0) {
                throw IOException(AppRuntime.stringResource(R.string.fm_exception_remote_shell_closed))
            }
            bytes.write(chunk, 0, read)
            // Decoding all bytes read so far keeps a character whose bytes span two reads whole.
            val buffer = bytes.toString(Charsets.UTF_8.name())
            val markerStart = buffer.indexOf(markerPrefix)
            if (markerStart < 0) continue
            val statusStart = markerStart + markerPrefix.length
            val statusEnd = buffer.indexOf("\n", statusStart)
            if (statusEnd < 0) continue

            // For example, "ls: denied\n__M__:2\n" yields exit code 2 and throws "ls: denied"; an
            // unparseable status counts as 1.
            val exitCode = buffer.substring(statusStart, statusEnd).trim().toIntOrNull() ?: 1
            val output = buffer.substring(0, markerStart).trimEnd('\r', '\n')
            if (exitCode != 0) {
                throw IOException(
                    output.ifBlank {
                        "${AppRuntime.stringResource(R.string.fm_exception_command_failed)} ($exitCode)"
                    },
                )
            }
            return output
        }
    }

    companion object {
        suspend fun open(): InteractiveShellSession = withContext(Dispatchers.IO) {
            InteractiveShellSession(NativeAdbService.openShellStream(""))
        }
    }
}
