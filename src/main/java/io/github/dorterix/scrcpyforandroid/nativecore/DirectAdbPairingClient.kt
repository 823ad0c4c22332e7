package io.github.dorterix.scrcpyforandroid.nativecore

import android.util.Log
import java.io.DataInputStream
import java.net.ProtocolException
import java.nio.ByteBuffer
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.conscrypt.Conscrypt
import standin.spake2.Spake2

private const val TAG = "DirectAdbPairing"
private const val CURRENT_KEY_HEADER_VERSION: Byte = 1
/**
 * Equal bounds leave version 1 as the only supported value.
 */
private const val MIN_SUPPORTED_KEY_HEADER_VERSION: Byte = 1
private const val MAX_SUPPORTED_KEY_HEADER_VERSION: Byte = 1
private const val PAIRING_PACKET_HEADER_SIZE = 6
private const val MAX_PEER_INFO_SIZE = 8 * 1024
private const val MAX_PAYLOAD_SIZE = 16 * 1024
private const val EXPORTED_KEY_SIZE = 64
/**
 * The trailing NUL is part of the label, making it ten bytes.
 */
private const val EXPORTED_KEY_LABEL = "adb-label\u0000"

/** Packet types: a SPAKE2 message, then the encrypted peer info. */
private const val SPAKE2_MSG: Byte = 0
private const val PEER_INFO: Byte = 1

/** Peer-info types: the host's adb public-key blob, the device's guid. */
internal const val ADB_RSA_PUB_KEY: Byte = 0
internal const val ADB_DEVICE_GUID: Byte = 1

private const val AES_KEY_SIZE = 16
private const val GCM_NONCE_SIZE = 12
private const val GCM_TAG_BITS = 128
private val AES_KEY_INFO = "adb pairing_auth aes-128-gcm key".toByteArray()

/**
 * Wireless pairing ("Pair device with pairing code"): hands this app's ADB public key to a device's
 * pairing port, so that the device accepts the key on later connections without a prompt.
 */
class DirectAdbPairingClient(
    private val key: AdbPairingKey,
) {
    /**
     * Pairs with the pairing port at [host]:[port] using the [code] the device shows; returns once
     * the device has the key.
     * @throws AdbInvalidPairingCodeException when the device expected another code
     * @throws java.io.IOException when the connection, the TLS handshake or the exchange fails
     */
    suspend fun pair(host: String, port: Int, code: String) {
        withContext(Dispatchers.IO) {
            (key.sslContext.socketFactory.createSocket(host, port) as SSLSocket).use { socket ->
                socket.startHandshake()
                pairingExchange(socket, code, client = true, ADB_RSA_PUB_KEY, key.adbPublicKey)
            }
        }
        Log.i(TAG, "Paired with $host:$port")
    }
}

/**
 * Either side's part of pairing on a TLS [socket] after its handshake: SPAKE2 keyed with [code] and
 * the TLS exported keying material, then each side sends its peer info ([type], NUL-terminated
 * [data]) under AES-128-GCM and gets the other's. The stand-in device runs it as the server.
 * @return the peer's info type and data, NUL included
 * @throws AdbInvalidPairingCodeException when the peer's info does not decrypt: its code differs
 */
internal fun pairingExchange(
    socket: SSLSocket,
    code: String,
    client: Boolean,
    type: Byte,
    data: ByteArray,
): Pair<Byte, ByteArray> {
    require(data.size < MAX_PEER_INFO_SIZE) { "Peer info too large" }
    val material = Conscrypt.exportKeyingMaterial(socket, EXPORTED_KEY_LABEL, null, EXPORTED_KEY_SIZE)
    val spake2 = Spake2(if (client) Spake2.Role.ALICE else Spake2.Role.BOB, code.toByteArray() + material)
    val input = DataInputStream(socket.inputStream)
    val output = socket.outputStream
    output.write(packet(SPAKE2_MSG, spake2.myMessage))
    val secret = spake2.processPeerMessage(input.readPacket(SPAKE2_MSG))
    val aesKey = ByteArray(AES_KEY_SIZE)
    HKDFBytesGenerator(SHA256Digest()).run {
        init(HKDFParameters(secret, null, AES_KEY_INFO))
        generateBytes(aesKey, 0, aesKey.size)
    }
    val info = (byteArrayOf(type) + data).copyOf(MAX_PEER_INFO_SIZE)
    output.write(packet(PEER_INFO, aesGcm(Cipher.ENCRYPT_MODE, aesKey, fromClient = client, info)))
    val peerInfo = try {
        aesGcm(Cipher.DECRYPT_MODE, aesKey, fromClient = !client, input.readPacket(PEER_INFO))
    } catch (_: BadPaddingException) {
        throw AdbInvalidPairingCodeException()
    }
    val end = (1 until peerInfo.size).firstOrNull { peerInfo[it] == 0.toByte() }?.plus(1) ?: peerInfo.size
    return peerInfo[0] to peerInfo.copyOfRange(1, end)
}

private fun packet(type: Byte, payload: ByteArray): ByteArray =
    ByteBuffer.allocate(PAIRING_PACKET_HEADER_SIZE + payload.size)
        .put(CURRENT_KEY_HEADER_VERSION)
        .put(type)
        .putInt(payload.size)
        .put(payload)
        .array()

private fun DataInputStream.readPacket(expectedType: Byte): ByteArray {
    val header = ByteBuffer.wrap(ByteArray(PAIRING_PACKET_HEADER_SIZE).also(::readFully))
    val version = header.get()
    val type = header.get()
    val size = header.getInt()
    if (version !in MIN_SUPPORTED_KEY_HEADER_VERSION..MAX_SUPPORTED_KEY_HEADER_VERSION) {
        throw ProtocolException("Unsupported pairing packet version $version")
    }
    if (type != expectedType || size !in 1..MAX_PAYLOAD_SIZE) {
        throw ProtocolException("Unexpected pairing packet: type $type, $size bytes")
    }
    return ByteArray(size).also(::readFully)
}

/** Each direction has its own nonce, as both use the one key for a single message. */
private fun aesGcm(mode: Int, key: ByteArray, fromClient: Boolean, input: ByteArray): ByteArray {
    val nonce = ByteArray(GCM_NONCE_SIZE).also { it[0] = if (fromClient) 0 else 1 }
    return Cipher.getInstance("AES/GCM/NoPadding").run {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, nonce))
        doFinal(input)
    }
}
