// Stand-in for an Android device running adbd (plain TCP, the `adb tcpip` port): the ADB wire protocol
// spoken device side, with RSA authentication (a new key is accepted as a user tapping Allow and
// remembered), shell v2 run by /bin/sh in a folder that stands for the device's storage, sync
// (STAT, LIST, SEND, RECV) and tcp:/localabstract: streams. Device paths map into that folder, whose
// sdcard/ stands for the device's shared storage (/sdcard, /storage/emulated/0) for shell and sync alike.
// A host connection can come over other streams too (`serve`), as the USB cable's (UsbCable.kt).
package standin.device

import java.io.Closeable
import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

private const val CNXN = 0x4e584e43
private const val AUTH = 0x48545541
private const val OPEN = 0x4e45504f
private const val OKAY = 0x59414b4f
private const val WRTE = 0x45545257
private const val CLSE = 0x45534c43
private const val MAX_PAYLOAD = 256 * 1024
private const val BANNER = "device::ro.product.name=standin;ro.product.model=StandIn;ro.product.device=standin;features=shell_v2,cmd"
private val SHA1_DIGEST_INFO = byteArrayOf(0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14)

/**
 * The device, listening on 127.0.0.1:[port] (0 = any free port). [storage] stands for the device's
 * storage; [keysFile] keeps the authorized public-key blobs, one a line.
 */
class StandInDevice(
    val storage: File,
    private val keysFile: File = File(storage.absoluteFile.parentFile, "${storage.name}.adb_keys"),
    port: Int = 0,
) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val localAbstract = ConcurrentHashMap<String, () -> (InputStream, OutputStream) -> Unit>()
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()
    private val scrcpyServer = ScrcpyServer(this)

    /** The port it listens on. */
    val port: Int get() = server.localPort

    /** False makes the device refuse a new key, as a user tapping Deny. */
    @Volatile var allowNewKeys = true

    init {
        File(storage, "sdcard").mkdirs()
        thread(isDaemon = true, name = "standin-adbd") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                sockets += socket
                thread(isDaemon = true) {
                    serve(socket.getInputStream(), socket.getOutputStream())
                    socket.close()
                    sockets -= socket
                }
            }
        }
    }

    /** Serves one host connection over [input] and [output] (a socket's, or a USB cable's) until it ends. */
    fun serve(input: InputStream, output: OutputStream) {
        val connection = Connection(input, output)
        runCatching { connection.run() }
        // The connection's streams end with it, and their shells with them.
        connection.streams.values.forEach { it.close() }
    }

    /** Remembers a public-key blob (`base64(struct) comment`) as authorized. */
    @Synchronized
    fun authorize(blob: ByteArray) {
        keysFile.parentFile?.mkdirs()
        keysFile.appendText(String(blob, Charsets.US_ASCII).trimEnd('\u0000', '\n') + "\n")
    }

    /** Serves `localabstract:[name]` streams: [accept] runs as each one opens, in order, and gives its handler. */
    fun serveLocalAbstract(name: String, accept: () -> (InputStream, OutputStream) -> Unit) {
        localAbstract[name] = accept
    }

    override fun close() {
        server.close()
        sockets.forEach { it.close() }
    }

    @Synchronized
    private fun authorizedKeys(): List<PublicKey> =
        if (keysFile.isFile) keysFile.readLines().filter { it.isNotBlank() }.map(::publicKeyOf) else emptyList()

    /** One host connection: the handshake, then messages routed to the streams by id. */
    private inner class Connection(input: InputStream, private val output: OutputStream) {
        private val input = DataInputStream(input.buffered())
        val streams = ConcurrentHashMap<Int, PipedOutputStream>()
        private val nextId = AtomicInteger(1)

        fun run() {
            read() // the host's CNXN
            var token = sendToken()
            while (true) {
                val (command, arg0, _, payload) = read()
                if (command != AUTH) continue
                if (arg0 == 2 && authorizedKeys().any { verifies(it, token, payload) }) break
                if (arg0 == 3 && allowNewKeys) {
                    authorize(payload)
                    break
                }
                // A refused key gets a new token, which the host takes as a rejection.
                token = sendToken()
            }
            send(CNXN, 0x01000000, MAX_PAYLOAD, BANNER.toByteArray())
            while (true) {
                val (command, arg0, arg1, payload) = read()
                when (command) {
                    OPEN -> open(arg0, String(payload).trimEnd('\u0000'))
                    WRTE -> streams[arg1]?.let { pipe ->
                        runCatching { pipe.write(payload); pipe.flush() }
                        send(OKAY, arg1, arg0)
                    }
                    CLSE -> streams.remove(arg1)?.close()
                }
            }
        }

        private fun sendToken(): ByteArray = ByteArray(20).also {
            SecureRandom().nextBytes(it)
            send(AUTH, 1, 0, it)
        }

        private fun open(hostId: Int, service: String) {
            val handler = serviceHandler(service) ?: return send(CLSE, 0, hostId)
            val id = nextId.getAndIncrement()
            val pipe = PipedOutputStream()
            val pipeInput = PipedInputStream(pipe, MAX_PAYLOAD * 4)
            streams[id] = pipe
            send(OKAY, id, hostId)
            val streamOutput = object : OutputStream() {
                override fun write(b: Int) = write(byteArrayOf(b.toByte()))
                override fun write(b: ByteArray, off: Int, len: Int) {
                    b.copyOfRange(off, off + len).asList().chunked(MAX_PAYLOAD / 4)
                        .forEach { send(WRTE, id, hostId, it.toByteArray()) }
                }
            }
            thread(isDaemon = true) {
                runCatching { handler(pipeInput, streamOutput) }
                streams.remove(id)?.let { pipe ->
                    pipe.close()
                    runCatching { send(CLSE, id, hostId) }
                }
            }
        }

        private fun serviceHandler(service: String): ((InputStream, OutputStream) -> Unit)? = when {
            service.startsWith("shell") -> { i, o ->
                val command = service.substringAfter(':')
                val pty = "pty" in service.substringBefore(':').split(',')
                if (scrcpyServer.runs(command)) scrcpyServer.run(command, i, o) else shell(command, i, o, storage, pty)
            }
            service.startsWith("sync:") -> { i, o -> sync(DataInputStream(i), o, storage) }
            service.startsWith("tcp:") -> { i, o -> tunnel(Socket("127.0.0.1", service.substringAfter(':').toInt()), i, o) }
            service.startsWith("localabstract:") -> localAbstract[service.substringAfter(':')]?.invoke()
            else -> null
        }

        /** Reads a message; magic and checksum go unchecked, as adbd does. */
        private fun read(): Message {
            val fields = ByteBuffer.wrap(ByteArray(24).also(input::readFully)).order(ByteOrder.LITTLE_ENDIAN)
            val payload = ByteArray(fields.getInt(12)).also(input::readFully)
            return Message(fields.getInt(0), fields.getInt(4), fields.getInt(8), payload)
        }

        private fun send(command: Int, arg0: Int, arg1: Int, payload: ByteArray = ByteArray(0)) {
            val header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(command).putInt(arg0).putInt(arg1).putInt(payload.size)
                .putInt(payload.sumOf { it.toInt() and 0xFF }).putInt(command.inv())
            synchronized(output) {
                output.write(header.array())
                output.write(payload)
                output.flush()
            }
        }
    }
}

private data class Message(val command: Int, val arg0: Int, val arg1: Int, val payload: ByteArray)

/** The RSA public key of an adb blob: n is 64 little-endian words at offset 8, e at offset 520. */
private fun publicKeyOf(blob: String): PublicKey {
    val struct = ByteBuffer.wrap(Base64.getDecoder().decode(blob.substringBefore(' ')))
        .order(ByteOrder.LITTLE_ENDIAN)
    val modulus = BigInteger(1, ByteArray(256) { struct.get(8 + 255 - it) })
    val exponent = BigInteger.valueOf(struct.getInt(520).toLong())
    return KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(modulus, exponent))
}

/** Checks an AUTH signature: PKCS#1 v1.5 over a SHA-1 DigestInfo whose "digest" is the raw token. */
private fun verifies(key: PublicKey, token: ByteArray, signature: ByteArray): Boolean = runCatching {
    Signature.getInstance("NONEwithRSA").run {
        initVerify(key)
        update(SHA1_DIGEST_INFO)
        update(token)
        verify(signature)
    }
}.getOrDefault(false)

/** Pumps a stream both ways between the host's stream and [socket]. */
private fun tunnel(socket: Socket, input: InputStream, output: OutputStream) = socket.use {
    thread(isDaemon = true) {
        runCatching { input.copyTo(socket.getOutputStream()) }
        runCatching { socket.shutdownOutput() }
    }
    socket.getInputStream().copyTo(output)
}

/** Runs the device by itself on 127.0.0.1: arguments PORT and FOLDER (its keys go to FOLDER.adb_keys). */
fun main(args: Array<String>) {
    val device = StandInDevice(File(args.getOrElse(1) { "device-storage" }), port = args.getOrElse(0) { "5555" }.toInt())
    println("Stand-in device listening on 127.0.0.1:${device.port}, storage ${device.storage.absolutePath}")
    val pairing = PairingServer { device.authorize(it) }
    println("Pairing port 127.0.0.1:${pairing.port}, pairing code ${pairing.code}")
    Thread.currentThread().join()
}
