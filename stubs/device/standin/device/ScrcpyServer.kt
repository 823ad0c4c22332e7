// Stand-in for the scrcpy server that the app starts on the device (`CLASSPATH=PATH app_process /
// com.genymobile.scrcpy.Server VERSION key=value ...`) and for the device's `dumpsys activity recents`.
// List modes print this device's displays, encoders, apps and cameras in the server's list format. A
// session serves localabstract:scrcpy_SCID (video, audio, control), sends the device name and codec
// meta and no frames, and appends its start arguments ("start key=value ...") and each control
// message it applies to FOLDER/scrcpy-control.log.
package standin.device

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

private const val SERVER_CLASS = "com.genymobile.scrcpy.Server"
private const val DEVICE_NAME = "StandIn"
private const val WIDTH = 1080
private const val HEIGHT = 2400
private const val CAMERAS = """    --camera-id=0    (back, 4000x3000, fps=[15, 30])
    --camera-id=1    (front, 3264x2448, fps=[15, 30])
"""
private val LISTINGS = mapOf(
    "list_displays" to """[server] INFO: List of displays:
    --display-id=0    (${WIDTH}x$HEIGHT)
    --display-id=3    (1920x1080)
""",
    "list_encoders" to """[server] INFO: List of video encoders:
    --video-codec=h264 --video-encoder=c2.standin.avc.encoder      (hw) [vendor]
    --video-codec=h265 --video-encoder=c2.standin.hevc.encoder     (hw) [vendor]
    --video-codec=h264 --video-encoder=c2.android.avc.encoder      (sw)
[server] INFO: List of audio encoders:
    --audio-codec=opus --audio-encoder=c2.android.opus.encoder     (sw)
    --audio-codec=aac --audio-encoder=c2.android.aac.encoder       (sw)
""",
    "list_apps" to """[server] INFO: List of apps:
 * Settings                 com.android.settings
 - Notes                    org.standin.notes
""",
    "list_cameras" to "[server] INFO: List of cameras:\n$CAMERAS",
    "list_camera_sizes" to """[server] INFO: List of cameras:
    --camera-id=0    (back, 4000x3000, fps=[15, 30])
        - 1920x1080
        - 1280x720
        High speed capture (--camera-high-speed):
            - 1280x720 (fps=[120, 240])
    --camera-id=1    (front, 3264x2448, fps=[15, 30])
        - 1280x720
""",
)
private const val RECENTS = """ACTIVITY MANAGER RECENT TASKS (dumpsys activity recents)
  Recent tasks:
  * Recent #0: Task{5a1c2 #12 type=standard A=10083:org.standin.notes U=0 visible=true sz=1}
  * Recent #1: Task{7b2d4 #9 type=standard A=1000:com.android.settings U=0 visible=false sz=1}
"""

/** The device's scrcpy server and recent-task dump, run where its shell would run a command. */
internal class ScrcpyServer(private val device: StandInDevice) {
    private val log = File(device.storage, "scrcpy-control.log")

    @Volatile private var clipboard = ""

    fun runs(command: String) = SERVER_CLASS in command || command.trim() == "dumpsys activity recents"

    /** Answers on a shell v2 stream: stdout packets, then the exit packet. */
    fun run(command: String, input: InputStream, output: OutputStream) {
        if (SERVER_CLASS !in command) return exit(output, RECENTS, 0)
        val serverFile = File(device.storage, command.substringAfter("CLASSPATH=").substringBefore(' ').trimStart('/'))
        if (!serverFile.isFile) return exit(output, "Error: Could not find or load main class $SERVER_CLASS\n", 1)
        val arguments = command.substringAfter(SERVER_CLASS).trim().split(Regex("\\s+")).drop(1)
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val listing = LISTINGS.keys.firstOrNull { arguments[it] == "true" }
        if (listing != null) return exit(output, LISTINGS.getValue(listing), 0)
        session(arguments, input, output)
    }

    private fun exit(output: OutputStream, text: String, status: Int) {
        shellPacket(output, 1, text.toByteArray())
        shellPacket(output, 3, byteArrayOf(status.toByte()))
    }

    /** Serves the session's sockets until the control socket or the server's shell closes. */
    private fun session(arguments: Map<String, String>, input: InputStream, output: OutputStream) {
        synchronized(log) { log.appendText(arguments.entries.joinToString(" ", "start ", "\n")) }
        val kinds = listOf("video", "audio", "control").filter { arguments[it] != "false" }
        val ended = CountDownLatch(1)
        val opened = AtomicInteger()
        // Sockets are numbered as they open (video, audio, control), as the server accepts them.
        device.serveLocalAbstract("scrcpy_${arguments["scid"]}") {
            val index = opened.getAndIncrement()
            val socket: (InputStream, OutputStream) -> Unit = { socketInput, socketOutput ->
                val out = DataOutputStream(socketOutput)
                if (index == 0) {
                    out.write(0) // the dummy byte of a forward tunnel
                    out.write(DEVICE_NAME.toByteArray().copyOf(64))
                }
                when (kinds.getOrNull(index)) {
                    "video" -> out.writeMeta(arguments["video_codec"] ?: "h264", WIDTH, HEIGHT)
                    "audio" -> out.writeMeta(arguments["audio_codec"] ?: "opus")
                    "control" -> {
                        control(DataInputStream(socketInput), out)
                        ended.countDown()
                    }
                }
                socketInput.copyTo(OutputStream.nullOutputStream())
            }
            socket
        }
        shellPacket(output, 1, "[server] INFO: Device: [StandIn] standin $DEVICE_NAME (Android 15)\n".toByteArray())
        thread(isDaemon = true) {
            runCatching { input.copyTo(OutputStream.nullOutputStream()) }
            ended.countDown()
        }
        ended.await()
        shellPacket(output, 3, byteArrayOf(0))
    }

    /** The codec id (its name as 4 ASCII bytes), and the video size when given. */
    private fun DataOutputStream.writeMeta(codec: String, vararg size: Int) {
        writeInt(codec.padEnd(4, ' ').toByteArray().fold(0) { id, byte -> (id shl 8) or byte.toInt() })
        size.forEach(::writeInt)
        flush()
    }

    /** Applies control messages and logs each as a line, until the stream ends or an unknown type. */
    private fun control(input: DataInputStream, output: DataOutputStream) = runCatching {
        fun text(length: Int) = String(ByteArray(length).also(input::readFully))
        while (true) {
            val line = when (input.readUnsignedByte()) {
                0 -> "keycode action=${input.readUnsignedByte()} code=${input.readInt()} repeat=${input.readInt()} meta=${input.readInt()}"
                1 -> "text ${text(input.readInt())}"
                2 -> {
                    val action = input.readUnsignedByte()
                    val pointer = input.readLong()
                    val x = input.readInt()
                    val y = input.readInt()
                    val screen = "${input.readUnsignedShort()}x${input.readUnsignedShort()}"
                    val pressure = input.readUnsignedShort() / 65535f
                    "touch action=$action pointer=$pointer x=$x y=$y screen=$screen pressure=%.2f buttons=%d/%d"
                        .format(pressure, input.readInt(), input.readInt())
                }
                4 -> "back_or_screen_on action=${input.readUnsignedByte()}"
                8 -> {
                    input.readUnsignedByte() // copy key
                    val bytes = clipboard.toByteArray()
                    synchronized(output) {
                        output.writeByte(0)
                        output.writeInt(bytes.size)
                        output.write(bytes)
                        output.flush()
                    }
                    "get_clipboard"
                }
                9 -> {
                    val sequence = input.readLong()
                    val paste = input.readBoolean()
                    clipboard = text(input.readInt())
                    synchronized(output) {
                        output.writeByte(1)
                        output.writeLong(sequence)
                        output.flush()
                    }
                    "set_clipboard paste=$paste $clipboard"
                }
                16 -> "start_app ${text(input.readUnsignedByte())}"
                17 -> "reset_video"
                else -> return@runCatching
            }
            synchronized(log) { log.appendText(line + "\n") }
        }
    }
}
