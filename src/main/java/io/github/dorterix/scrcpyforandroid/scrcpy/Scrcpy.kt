package io.github.dorterix.scrcpyforandroid.scrcpy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.AdbSocketStream
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.pages.VideoPlaybackEnabledFlow
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.CharBuffer
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TYPE_INJECT_KEYCODE = 0
private const val TYPE_INJECT_TEXT = 1
private const val TYPE_INJECT_TOUCH_EVENT = 2
private const val TYPE_BACK_OR_SCREEN_ON = 4
private const val TYPE_SET_CLIPBOARD = 9
private const val TYPE_START_APP = 16
private const val TYPE_RESET_VIDEO = 17
private const val DEVICE_MSG_CLIPBOARD = 0
private const val DEVICE_MSG_ACK_CLIPBOARD = 1
private const val DEVICE_NAME_LENGTH = 64

/**
 * The app's scrcpy client for the device that [NativeAdbService] is connected to: it pushes and starts
 * the server, reads its list modes into [listings], runs one mirroring [Session] at a time and sends
 * that session's control messages (big-endian, in the server's control message format).
 */
class Scrcpy {
    val listings = Listings()

    /** One server at a time is pushed and started: a listing and a session share the server file. */
    private val serverLock = Mutex()

    /** The running session, if any. */
    @Volatile
    var session: Session? = null
        private set

    private val clipboardSequence = AtomicLong(1)

    data class AppInfo(val label: String, val packageName: String, val system: Boolean)

    data class RecentTaskInfo(val taskId: Int, val packageName: String, val label: String?)

    data class CameraInfo(val id: String, val facing: String, val size: String, val fps: List<Int>)

    data class DisplayInfo(val id: Int, val width: Int, val height: Int)

    /** [type] is "hw" or "sw", as the server lists it. */
    data class EncoderInfo(val codec: String, val name: String, val type: String)

    /** The device's listings, each loaded on first use and again when asked to refresh. */
    inner class Listings {
        @Volatile var cachedDisplays: List<DisplayInfo>? = null
        @Volatile var cachedCameras: List<CameraInfo>? = null
        @Volatile var cachedCameraSizes: List<String>? = null
        @Volatile var cachedVideoEncoders: List<EncoderInfo>? = null
        @Volatile var cachedAudioEncoders: List<EncoderInfo>? = null
        @Volatile var cachedApps: List<AppInfo>? = null
        @Volatile var cachedAppsByPackage: Map<String, AppInfo> = emptyMap()
        @Volatile var cachedRecentTasks: List<RecentTaskInfo>? = null

        suspend fun getDisplays(refresh: Boolean): List<DisplayInfo> =
            cachedDisplays.takeUnless { refresh } ?: loadDisplays(this)

        suspend fun getCameras(refresh: Boolean): List<CameraInfo> =
            cachedCameras.takeUnless { refresh } ?: loadCameras(this)

        suspend fun getCameraSizes(refresh: Boolean): List<String> =
            cachedCameraSizes.takeUnless { refresh } ?: loadCameraSizes(this)

        /** Video encoders first, audio encoders second. */
        suspend fun getEncoders(refresh: Boolean): Pair<List<EncoderInfo>, List<EncoderInfo>> {
            val video = cachedVideoEncoders
            val audio = cachedAudioEncoders
            return if (refresh || video == null || audio == null) loadEncoders(this) else video to audio
        }

        suspend fun getApps(refresh: Boolean): List<AppInfo> =
            cachedApps.takeUnless { refresh } ?: loadApps(this)

        /** The device's recent tasks from `dumpsys activity recents`, labelled from the cached apps. */
        suspend fun getRecentTasks(refresh: Boolean): List<RecentTaskInfo> {
            if (!refresh) cachedRecentTasks?.let { return it }
            val tasks = parseRecentTasks(NativeAdbService.shell("dumpsys activity recents"))
                .map { it.copy(label = cachedAppsByPackage[it.packageName]?.label) }
            cachedRecentTasks = tasks
            return tasks
        }
    }

    /** One running server: its shell, its sockets and what it reported when it started. */
    class Session internal constructor(
        val info: SessionInfo,
        private val streams: List<AdbSocketStream>,
        private val control: AdbSocketStream?,
    ) {
        /** The device's name and video size; the key options the session was started with. */
        data class SessionInfo(
            val deviceName: String,
            val codec: String,
            val width: Int,
            val height: Int,
            val keyInjectMode: String,
            val forwardKeyRepeat: Boolean,
            val legacyPaste: Boolean,
        )

        internal fun send(message: ByteArray) {
            val output = control?.outputStream ?: throw IOException("Control is off in this session")
            synchronized(output) {
                output.write(message)
                output.flush()
            }
        }

        internal fun close() = streams.forEach { runCatching { it.close() } }
    }

    /**
     * Pushes the server, starts a session with [bundle]'s options and opens its sockets (video, audio,
     * control, those the options turn on), reading the device name and the video size.
     */
    suspend fun start(bundle: ScrcpyOptions.Bundle): Session.SessionInfo = serverLock.withLock { startLocked(bundle) }

    private suspend fun startLocked(bundle: ScrcpyOptions.Bundle): Session.SessionInfo = withContext(Dispatchers.IO) {
        stop()
        val scid = "%08x".format(Random.nextInt(0, Int.MAX_VALUE))
        val arguments = listOfNotNull(
            "scid=$scid",
            "tunnel_forward=true",
            "video=${bundle.video}",
            "audio=${bundle.audio}",
            "control=${bundle.control}",
            "video_codec=${bundle.videoCodec}",
            "audio_codec=${bundle.audioCodec}",
            "video_bit_rate=${bundle.videoBitRate}",
            "video_source=${bundle.videoSource}",
            "video_encoder=${bundle.videoEncoder}".takeIf { bundle.videoEncoder.isNotBlank() },
            "audio_encoder=${bundle.audioEncoder}".takeIf { bundle.audioEncoder.isNotBlank() },
            "camera_id=${bundle.cameraId}".takeIf { bundle.cameraId.isNotBlank() },
            "camera_size=${bundle.cameraSize}".takeIf { bundle.cameraSize.isNotBlank() },
            "turn_screen_off=true".takeIf { bundle.turnScreenOff },
            "max_size=${bundle.maxSize}",
            "display_id=${bundle.displayId}".takeIf { bundle.displayId >= 0 },
            ScrcpyOptions.NewDisplay.parseFrom(bundle.newDisplay).toString().takeIf { it.isNotEmpty() }?.let { "new_display=$it" },
            ScrcpyOptions.Crop.parseFrom(bundle.crop).toString().takeIf { it.isNotEmpty() }?.let { "crop=$it" },
        )
        val streams = mutableListOf(NativeAdbService.openShellStream(serverCommand(arguments)))
        try {
            val video = if (bundle.video) connect(scid).also(streams::add) else null
            val audio = if (bundle.audio) connect(scid).also(streams::add) else null
            val control = if (bundle.control) connect(scid).also(streams::add) else null
            val first = DataInputStream(streams[1].inputStream)
            first.readByte() // the dummy byte of a forward tunnel
            val name = String(ByteArray(DEVICE_NAME_LENGTH).also(first::readFully)).trimEnd('\u0000')
            var codec = ""
            var width = 0
            var height = 0
            if (video != null) {
                val codecId = first.readInt()
                codec = String(ByteArray(4) { (codecId shr (24 - 8 * it)).toByte() }).trim()
                width = first.readInt()
                height = first.readInt()
                val playback = VideoPlaybackEnabledFlow(flowOf(bundle)).first()
                NativeCoreFacade.startVideo(video.inputStream, codec, width, height, playback) {
                    runCatching { session?.send(byteArrayOf(TYPE_RESET_VIDEO.toByte())) }
                }
            }
            // The audio stream is read and dropped so that the server does not stall on it.
            audio?.let { thread(isDaemon = true, name = "scrcpy-audio") { runCatching { it.inputStream.copyTo(OutputStream.nullOutputStream()) } } }
            control?.let { thread(isDaemon = true, name = "scrcpy-device-messages") { readDeviceMessages(it) } }
            val info = Session.SessionInfo(name, codec, width, height, bundle.keyInjectMode, bundle.forwardKeyRepeat, bundle.legacyPaste)
            session = Session(info, streams, control)
            info
        } catch (e: Exception) {
            streams.forEach { runCatching { it.close() } }
            throw e
        }
    }

    /** Ends the session, if any, and its video. */
    suspend fun stop() = withContext(Dispatchers.IO) {
        session?.close()
        session = null
        NativeCoreFacade.stopVideo()
    }

    /** Refreshes every listing; the first failure fails it. */
    suspend fun fetchOptions() {
        listings.getDisplays(refresh = true)
        listings.getEncoders(refresh = true)
        listings.getCameras(refresh = true)
        listings.getCameraSizes(refresh = true)
        listings.getApps(refresh = true)
    }

    /** [action] is KeyEvent's ACTION_DOWN (0) or ACTION_UP (1). */
    suspend fun injectKeycode(action: Int, keycode: Int, repeat: Int = 0, metaState: Int = 0) =
        send(TYPE_INJECT_KEYCODE) {
            writeByte(action)
            writeInt(keycode)
            writeInt(repeat)
            writeInt(metaState)
        }

    suspend fun injectText(text: String) = injectText(text.toByteArray())

    /** Types [chars] and clears the array and its encoded copy. */
    internal suspend fun injectText(chars: CharArray) {
        val encoded = Charsets.UTF_8.encode(CharBuffer.wrap(chars))
        val bytes = ByteArray(encoded.remaining()).also(encoded::get)
        chars.fill('\u0000')
        encoded.array().fill(0)
        try {
            injectText(bytes)
        } finally {
            bytes.fill(0)
        }
    }

    private suspend fun injectText(bytes: ByteArray) = send(TYPE_INJECT_TEXT) {
        writeInt(bytes.size)
        write(bytes)
    }

    /** [x] and [y] are in the [screenWidth] x [screenHeight] frame; [pressure] runs from 0 to 1. */
    suspend fun injectTouch(
        action: Int,
        pointerId: Long,
        x: Int,
        y: Int,
        screenWidth: Int,
        screenHeight: Int,
        pressure: Float,
        actionButton: Int,
        buttons: Int,
    ) = send(TYPE_INJECT_TOUCH_EVENT) {
        writeByte(action)
        writeLong(pointerId)
        writeInt(x)
        writeInt(y)
        writeShort(screenWidth)
        writeShort(screenHeight)
        // Pressure as a 0.16 fixed-point number, 1.0 given as 0xffff.
        writeShort((pressure.coerceIn(0f, 1f) * 0xffff).toInt())
        writeInt(actionButton)
        writeInt(buttons)
    }

    /** Sets the device clipboard to [text]; [paste] also pastes it where the device's focus is. */
    suspend fun setClipboard(text: String, paste: Boolean) = send(TYPE_SET_CLIPBOARD) {
        val bytes = text.toByteArray()
        writeLong(clipboardSequence.getAndIncrement())
        writeBoolean(paste)
        writeInt(bytes.size)
        write(bytes)
    }

    /** Back when the screen is on, power on when it is off; [action] is down (0) or up (1). */
    suspend fun pressBackOrTurnScreenOn(action: Int) = send(TYPE_BACK_OR_SCREEN_ON) { writeByte(action) }

    /** Starts the app [packageName] on the mirrored display. */
    suspend fun startApp(packageName: String) = send(TYPE_START_APP) {
        val bytes = packageName.toByteArray()
        writeByte(bytes.size)
        write(bytes)
    }


    /** Runs the server in list mode [option] and returns what it printed. */
    internal suspend fun executeList(option: Shared.ListOptions): String =
        serverLock.withLock { NativeAdbService.shell(serverCommand(listOf("${option.option}=true"))) }

    /** Logs what a listing found and the first lines of the server's output. */
    internal fun logListPreview(option: Shared.ListOptions, summary: String, output: String) {
        val preview = output.lineSequence().filter { it.isNotBlank() }.take(4).joinToString("\n")
        EventLogger.logEvent("${option.option}: $summary\n$preview", Log.DEBUG)
    }

    internal fun parseDisplays(output: String): List<DisplayInfo> =
        Regex("""--display-id=(\d+)\s+\((\d+)x(\d+)\)""").findAll(output)
            .map { DisplayInfo(it.groupValues[1].toInt(), it.groupValues[2].toInt(), it.groupValues[3].toInt()) }
            .toList()

    /** Video encoders first, audio encoders second. */
    internal fun parseEncoders(output: String): Pair<List<EncoderInfo>, List<EncoderInfo>> {
        val found = Regex("""--(video|audio)-codec=(\S+)\s+--\1-encoder=(\S+)\s+\((\w+)\)""").findAll(output)
            .map { it.groupValues[1] to EncoderInfo(it.groupValues[2], it.groupValues[3], it.groupValues[4]) }
            .toList()
        val (video, audio) = found.partition { it.first == "video" }
        return video.map { it.second } to audio.map { it.second }
    }

    internal fun parseCameras(output: String): List<CameraInfo> =
        Regex("""--camera-id=(\S+)\s+\((\w+), (\d+x\d+), fps=\[([^]]*)]""").findAll(output)
            .map { match ->
                val (id, facing, size, fps) = match.destructured
                CameraInfo(id, facing, size, fps.split(',').mapNotNull { it.trim().toIntOrNull() })
            }
            .toList()

    /** The cameras' sizes, each once; high-speed sizes (listed with their fps) are left out. */
    internal fun parseCameraSizes(output: String): List<String> =
        Regex("""^\s+- (\d+x\d+)\s*$""", RegexOption.MULTILINE).findAll(output)
            .map { it.groupValues[1] }
            .distinct()
            .toList()

    /** Lines ` * Label  package` (system apps) and ` - Label  package`. */
    internal fun parseApps(output: String): List<AppInfo> =
        Regex("""^\s*([*-]) (.*\S)\s+(\S+)\s*$""", RegexOption.MULTILINE).findAll(output)
            .map { AppInfo(it.groupValues[2].trim(), it.groupValues[3], it.groupValues[1] == "*") }
            .toList()

    private fun parseRecentTasks(output: String): List<RecentTaskInfo> =
        Regex("""Recent #\d+: Task\{\w+ #(\d+) [^}]*?A=(?:\d+:)?([\w.]+)""").findAll(output)
            .map { RecentTaskInfo(it.groupValues[1].toInt(), it.groupValues[2], null) }
            .toList()

    /** Pushes the server (the custom one when set) and returns the command that starts it with [arguments]. */
    private suspend fun serverCommand(arguments: List<String>): String {
        val settings = Storage.appSettings.bundleState.value
        val remotePath = settings.serverRemotePath.ifBlank { Shared.DEFAULT_SERVER_REMOTE_PATH }
        val context = AppRuntime.context
        val version = if (settings.customServerUri.isBlank()) {
            BundledServer.open(context).use { NativeAdbService.push(it, remotePath) }
            BundledServer.VERSION
        } else {
            val input = context.contentResolver.openInputStream(Uri.parse(settings.customServerUri))
                ?: throw IOException("Cannot read ${settings.customServerUri}")
            input.use { NativeAdbService.push(it, remotePath) }
            settings.customServerVersion.ifBlank { BundledServer.VERSION }
        }
        return "CLASSPATH=$remotePath app_process / ${Shared.SERVER_CLASS} $version ${arguments.joinToString(" ")}"
    }

    /** Opens the session's next socket, waiting for the server to listen. */
    private suspend fun connect(scid: String): AdbSocketStream {
        repeat(100) {
            runCatching { return NativeAdbService.openLocalAbstract("scrcpy_$scid") }
            delay(50)
        }
        return NativeAdbService.openLocalAbstract("scrcpy_$scid")
    }

    /** The device's clipboard, when it sends it, goes to this device's clipboard. */
    private fun readDeviceMessages(control: AdbSocketStream) = runCatching {
        val input = DataInputStream(control.inputStream)
        while (true) {
            when (input.readUnsignedByte()) {
                DEVICE_MSG_CLIPBOARD -> {
                    val text = String(ByteArray(input.readInt()).also(input::readFully))
                    val clipboard = AppRuntime.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    Handler(Looper.getMainLooper()).post {
                        clipboard.setPrimaryClip(ClipData.newPlainText("scrcpy", text))
                    }
                }
                DEVICE_MSG_ACK_CLIPBOARD -> input.readLong()
                else -> return@runCatching
            }
        }
    }

    private suspend fun send(type: Int, body: DataOutputStream.() -> Unit) = withContext(Dispatchers.IO) {
        val current = session
            ?: throw IllegalStateException(AppRuntime.stringResource(R.string.vm_session_disconnected))
        val message = ByteArrayOutputStream()
        DataOutputStream(message).apply {
            writeByte(type)
            body()
        }
        current.send(message.toByteArray())
    }
}
