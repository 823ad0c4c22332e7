package io.github.dorterix.scrcpyforandroid

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import java.io.DataInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The session meta a page keeps: the device's name and video size. */
typealias ScrcpySessionInfo = Scrcpy.Session.SessionInfo

/**
 * The app's mirroring core: the [scrcpy] client of the connected device, and the session's video,
 * decoded with MediaCodec into the attached Surface. Size and fps listeners hear the decoded video.
 */
object NativeCoreFacade {
    val scrcpy = Scrcpy()

    private val sizeListeners = CopyOnWriteArraySet<(width: Int, height: Int) -> Unit>()
    private val fpsListeners = CopyOnWriteArraySet<(Int) -> Unit>()
    private val lock = Any()
    private var surface: Surface? = null
    private var decoder: MediaCodec? = null
    private var video: VideoStream? = null

    /** A session's video: codec name as the server sends it ("h264", "h265", "av1"), first size; decoded when [playback]. */
    private class VideoStream(
        val input: InputStream,
        val codec: String,
        val width: Int,
        val height: Int,
        val playback: Boolean,
        val requestKeyFrame: () -> Unit,
    ) {
        /** The last config packet, which a new decoder needs before any frame. */
        var config: ByteArray? = null

        /** A new decoder drops frames until a key frame comes. */
        var awaitingKeyFrame = true
    }

    fun addVideoSizeListener(listener: (width: Int, height: Int) -> Unit) = sizeListeners.add(listener)

    fun removeVideoSizeListener(listener: (width: Int, height: Int) -> Unit) = sizeListeners.remove(listener)

    fun addVideoFpsListener(listener: (Int) -> Unit) = fpsListeners.add(listener)

    fun removeVideoFpsListener(listener: (Int) -> Unit) = fpsListeners.remove(listener)

    /** Decodes the video into [surface] from here on, in place of any surface before it. */
    suspend fun attachVideoSurface(surface: Surface) = withContext(Dispatchers.IO) {
        synchronized(lock) {
            if (this@NativeCoreFacade.surface === surface && decoder != null) return@withContext
            this@NativeCoreFacade.surface = surface
            restartDecoder()
        }
    }

    /** Stops drawing into [surface]; the video is still read, and dropped, until another one comes. */
    suspend fun detachVideoSurface(surface: Surface) = withContext(Dispatchers.IO) {
        synchronized(lock) {
            if (this@NativeCoreFacade.surface !== surface) return@withContext
            this@NativeCoreFacade.surface = null
            releaseDecoder()
        }
    }

    /**
     * Reads the session's video packets from [input] (12-byte header: pts with the config and key
     * frame flags in its top bits, then the packet size) and queues them into the decoder, when a
     * surface is attached and [playback] is on. [requestKeyFrame] asks the server for a new key
     * frame for a new decoder.
     */
    internal fun startVideo(input: InputStream, codec: String, width: Int, height: Int, playback: Boolean, requestKeyFrame: () -> Unit) {
        val stream = VideoStream(input, codec, width, height, playback, requestKeyFrame)
        synchronized(lock) {
            video = stream
            restartDecoder()
        }
        sizeListeners.forEach { it(width, height) }
        thread(isDaemon = true, name = "scrcpy-video") { runCatching { readPackets(stream) } }
    }

    /** Ends the video of the stopped session. */
    internal fun stopVideo() = synchronized(lock) {
        video = null
        releaseDecoder()
    }

    private fun readPackets(stream: VideoStream) {
        val input = DataInputStream(stream.input)
        var frames = 0
        var second = System.currentTimeMillis()
        while (true) {
            val ptsAndFlags = input.readLong()
            val packet = ByteArray(input.readInt()).also(input::readFully)
            // The top bit marks a config packet, the next one a key frame; the rest is the pts.
            val isConfig = ptsAndFlags < 0
            val isKeyFrame = ptsAndFlags and (1L shl 62) != 0L
            synchronized(lock) {
                if (video !== stream) return
                if (isConfig) stream.config = packet
                if (isKeyFrame) stream.awaitingKeyFrame = false
                decoder?.takeUnless { !isConfig && stream.awaitingKeyFrame }?.let { codec ->
                    queue(codec, packet, ptsAndFlags and 0x3FFFFFFFFFFFFFFFL, isConfig)
                    drain(codec)
                }
            }
            if (isConfig) continue
            frames++
            val now = System.currentTimeMillis()
            if (now - second >= 1000) {
                fpsListeners.forEach { it(frames) }
                frames = 0
                second = now
            }
        }
    }

    private fun queue(codec: MediaCodec, packet: ByteArray, pts: Long, isConfig: Boolean) {
        val index = codec.dequeueInputBuffer(10_000)
        if (index < 0) return
        codec.getInputBuffer(index)?.apply {
            clear()
            put(packet)
        }
        codec.queueInputBuffer(index, 0, packet.size, pts, if (isConfig) MediaCodec.BUFFER_FLAG_CODEC_CONFIG else 0)
    }

    /** Renders each decoded frame into the surface; a new output format reports the new size. */
    private fun drain(codec: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            val index = codec.dequeueOutputBuffer(info, 0)
            when {
                index >= 0 -> codec.releaseOutputBuffer(index, true)
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val format = codec.outputFormat
                    val width = format.getInteger(MediaFormat.KEY_WIDTH)
                    val height = format.getInteger(MediaFormat.KEY_HEIGHT)
                    sizeListeners.forEach { it(width, height) }
                }
                else -> return
            }
        }
    }

    /** A decoder for the current video and surface, when both are there. Called holding [lock]. */
    private fun restartDecoder() {
        releaseDecoder()
        val stream = video?.takeIf { it.playback } ?: return
        val target = surface ?: return
        val mime = when (stream.codec) {
            "h265" -> MediaFormat.MIMETYPE_VIDEO_HEVC
            "av1" -> MediaFormat.MIMETYPE_VIDEO_AV1
            else -> MediaFormat.MIMETYPE_VIDEO_AVC
        }
        decoder = MediaCodec.createDecoderByType(mime).apply {
            configure(MediaFormat.createVideoFormat(mime, stream.width, stream.height), target, null, 0)
            start()
            stream.config?.let { queue(this, it, 0, true) }
        }
        stream.awaitingKeyFrame = true
        stream.requestKeyFrame()
    }

    private fun releaseDecoder() {
        decoder?.let {
            runCatching { it.stop() }
            it.release()
        }
        decoder = null
    }
}
