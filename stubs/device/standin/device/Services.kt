// Stand-in for the device side of adbd's shell v2 and sync services: /bin/sh runs in the folder that
// stands for the device's storage, and sync paths map into that folder ("/sdcard/a" is FOLDER/sdcard/a).
// The shell sees the device's shared storage (/sdcard, /storage/emulated/0) as FOLDER/sdcard: its
// command and input name that folder, and its output names it /sdcard again.
package standin.device

import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/** Little-endian u32 values. */
private fun le(vararg values: Int): ByteArray =
    ByteBuffer.allocate(4 * values.size).order(ByteOrder.LITTLE_ENDIAN).apply { values.forEach(::putInt) }.array()

/** A shell v2 packet: 1 stdout, 2 stderr, 3 exit (one status byte). */
internal fun shellPacket(output: OutputStream, id: Int, data: ByteArray) =
    synchronized(output) { output.write(byteArrayOf(id.toByte()) + le(data.size) + data) }

private fun DataInputStream.readLe(): Int = Integer.reverseBytes(readInt())

/** The device's shared-storage roots as they stand in a shell command. */
private val STORAGE_ROOTS = Regex("""(?<![\w/.-])(/storage/emulated/0|/sdcard)(?![\w.-])""")
private val ROOT_NAMES = listOf("/storage/emulated/0", "/sdcard")

/** Bytes as text, byte for byte, and back. */
private fun ByteArray.text() = String(this, Charsets.ISO_8859_1)
private fun String.bytes() = toByteArray(Charsets.ISO_8859_1)

/**
 * `shell,v2,raw:[command]`: runs `/bin/sh -c command` (an empty command is an interactive `sh` fed
 * from stdin packets) and answers with stdout (1) and stderr (2) packets, then the exit packet (3).
 * With [pty] (`shell,v2,pty:`) it runs in a pseudo-terminal (util-linux `script`), as adbd's pty:
 * a carriage return ends a line, typed keys echo and an interactive `sh` prints its prompt.
 */
internal fun shell(command: String, input: InputStream, output: OutputStream, storage: File, pty: Boolean = false) {
    val sdcard = File(storage, "sdcard").absolutePath
    fun toHost(text: String) = STORAGE_ROOTS.replace(text, Regex.escapeReplacement(sdcard))
    val process = ProcessBuilder(
        when {
            pty -> listOf("script", "-qfc", toHost(command).ifEmpty { "/bin/sh" }, "/dev/null")
            command.isEmpty() -> listOf("/bin/sh")
            else -> listOf("/bin/sh", "-c", toHost(command))
        },
    ).directory(storage).start()
    fun packet(id: Int, data: ByteArray) = shellPacket(output, id, data.text().replace(sdcard, "/sdcard").bytes())
    val pumps = listOf(process.inputStream to 1, process.errorStream to 2).map { (stream, id) ->
        thread(isDaemon = true) {
            val buffer = ByteArray(8192)
            // A closed connection ends the pump as the end of the output does.
            runCatching {
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    packet(id, buffer.copyOf(read))
                }
            }
        }
    }
    thread(isDaemon = true) {
        val packets = DataInputStream(input)
        // Input comes in pieces (a typed key is one packet), so a root is rewritten once it stands
        // whole: a tail that may still become one waits for the next packet or the end of input,
        // and the character before it is kept for the rewrite's look-behind.
        var held = ""
        var before = ""
        fun stdin(text: String, end: Boolean = false) {
            val all = held + text
            val cut = if (end) all.length else (maxOf(0, all.length - ROOT_NAMES.maxOf { it.length })..all.length)
                .first { i -> i == all.length || ROOT_NAMES.any { it.regionMatches(0, all, i, all.length - i) } }
            val ready = all.substring(0, cut)
            held = all.substring(cut)
            process.outputStream.run { write(toHost(before + ready).substring(before.length).bytes()); flush() }
            if (ready.isNotEmpty()) before = ready.takeLast(1)
        }
        runCatching {
            while (true) {
                val id = packets.readUnsignedByte()
                val data = ByteArray(packets.readLe()).also(packets::readFully)
                when (id) {
                    0 -> stdin(data.text())
                    4 -> process.outputStream.run { stdin("", end = true); close() }
                }
            }
        }
        // The host closed the stream: the command goes with it.
        process.destroy()
    }
    val status = process.waitFor()
    pumps.forEach { it.join() }
    packet(3, byteArrayOf(status.toByte()))
}

/** `sync:`: STAT, LIST, SEND (parent folders created), RECV and QUIT, version 1. */
internal fun sync(input: DataInputStream, output: OutputStream, storage: File) {
    fun reply(id: String, vararg values: Int, data: ByteArray = ByteArray(0)) = output.write(id.toByteArray() + le(*values) + data)
    fun stat(file: File): IntArray = if (!file.exists()) IntArray(3) else
        intArrayOf(if (file.isDirectory) 0x41ED else 0x81A4, file.length().toInt(), (file.lastModified() / 1000).toInt())
    while (true) {
        val request = String(ByteArray(4).also(input::readFully))
        val path = String(ByteArray(input.readLe()).also(input::readFully))
        val file = File(storage, (if (request == "SEND") path.substringBeforeLast(',') else path).trimStart('/'))
        when (request) {
            "STAT" -> reply("STAT", *stat(file))
            "LIST" -> {
                file.listFiles().orEmpty().forEach {
                    val name = it.name.toByteArray()
                    reply("DENT", *stat(it), name.size, data = name)
                }
                reply("DONE", 0, 0, 0, 0)
            }
            "SEND" -> {
                file.parentFile.mkdirs()
                file.outputStream().use { out ->
                    while (true) {
                        val id = String(ByteArray(4).also(input::readFully))
                        val length = input.readLe()
                        if (id == "DONE") {
                            out.close()
                            file.setLastModified(length * 1000L)
                            break
                        }
                        ByteArray(length).also(input::readFully).let(out::write)
                    }
                }
                reply("OKAY", 0)
            }
            "RECV" -> if (!file.isFile) {
                reply("FAIL", 25, data = "No such file or directory".toByteArray())
            } else {
                file.inputStream().use { source ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        reply("DATA", read, data = buffer.copyOf(read))
                    }
                }
                reply("DONE", 0)
            }
            else -> return
        }
    }
}
