package io.github.dorterix.scrcpyforandroid.nativecore

import dadb.AdbKeyPair
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

private const val DEFAULT_ALIAS = "scrcpyforandroid"

/** What an import or reset leaves in use: its [fingerprint], and whether a reset dropped an imported key. */
data class AdbKeyResult(
    val fingerprint: String,
    val removedImportedKey: Boolean = false,
)

/**
 * The app's ADB identity: a 2048-bit RSA key pair in the app's private storage (`adb/adbkey`, PKCS#8
 * PEM, and `adb/adbkey.pub`, the adb public-key text), made on first use and handed to dadb. The
 * fingerprint is the MD5 of the adb public-key struct, as a device's Allow dialog shows it.
 */
object DirectAdbTransport {
    private class Keys(val private: RSAPrivateKey, val public: RSAPublicKey, val adbText: String)

    private val directory get() = File(AppRuntime.context.filesDir, "adb")
    private val privateFile get() = File(directory, "adbkey")
    private val publicFile get() = File(directory, "adbkey.pub")
    private val importedFile get() = File(directory, "imported")

    @Volatile
    private var loaded: Keys? = null

    /** The private key in use; loads or makes the key pair. */
    fun getPrivateKey(): PrivateKey = keys().private

    /** The private key's PKCS#8 PEM, or null before the key pair is loaded. */
    fun getPrivateKeyPem(): String? = loaded?.let { pem("PRIVATE KEY", it.private.encoded) }

    /** The public key's X.509 encoding; loads or makes the key pair. */
    fun getPublicKeyX509(): ByteArray = keys().public.encoded

    /** The public key's X.509 PEM, or null before the key pair is loaded. */
    fun getPublicKeyPem(): String? = loaded?.let { pem("PUBLIC KEY", it.public.encoded) }

    /** The key pair as dadb takes it: the private key and the public key's adb text, NUL-terminated. */
    internal fun adbKeyPair(): AdbKeyPair = keys().let { AdbKeyPair(it.private, it.adbText.toByteArray() + 0) }

    /**
     * Makes a PKCS#8 PEM RSA key (2048-bit) the app's key; its public half is sent under [name].
     */
    @Synchronized
    fun importPrivateKey(text: String, name: String): AdbKeyResult {
        val private = KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(pemBody(text))) as RSAPrivateKey
        require(private.modulus.bitLength() == 2048) { "Only 2048-bit RSA keys are supported" }
        val exponent = (private as? RSAPrivateCrtKey)?.publicExponent ?: BigInteger.valueOf(65537)
        val public = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(private.modulus, exponent))
        return save(private, adbText(public as RSAPublicKey, name.ifBlank { DEFAULT_ALIAS }), imported = true)
    }

    /**
     * Takes the public half of the app's key from an X.509 PEM or an adb public-key file (`adbkey.pub`,
     * whose own comment is kept; [name] otherwise). It must belong to the private key in use.
     */
    @Synchronized
    fun importPublicKey(text: String, name: String): AdbKeyResult {
        val adbFormat = !text.contains("-----BEGIN")
        val public = if (adbFormat) adbPublicKey(text) else {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(pemBody(text))) as RSAPublicKey
        }
        val current = keys()
        require(public.modulus == current.private.modulus) { "The public key does not belong to the app's private key" }
        val alias = if (adbFormat) text.trim().substringAfter(' ', DEFAULT_ALIAS) else name.ifBlank { DEFAULT_ALIAS }
        return save(current.private, adbText(public, alias), imported = true)
    }

    /** Drops the keys in use, imported ones too, and makes a new key pair. */
    @Synchronized
    fun resetKeys(): AdbKeyResult {
        val removedImportedKey = importedFile.exists()
        directory.deleteRecursively()
        loaded = null
        return AdbKeyResult(fingerprint(keys().adbText), removedImportedKey)
    }

    @Synchronized
    private fun keys(): Keys = loaded ?: load().also { loaded = it }

    private fun load(): Keys {
        if (privateFile.isFile && publicFile.isFile) {
            val private = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(pemBody(privateFile.readText()))) as RSAPrivateKey
            val adbText = publicFile.readText()
            return Keys(private, adbPublicKey(adbText), adbText)
        }
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        save(pair.private as RSAPrivateKey, adbText(pair.public as RSAPublicKey, DEFAULT_ALIAS), imported = false)
        return checkNotNull(loaded)
    }

    private fun save(private: RSAPrivateKey, adbText: String, imported: Boolean): AdbKeyResult {
        directory.mkdirs()
        privateFile.writeText(pem("PRIVATE KEY", private.encoded))
        publicFile.writeText(adbText)
        if (imported) importedFile.writeText("") else importedFile.delete()
        loaded = Keys(private, adbPublicKey(adbText), adbText)
        return AdbKeyResult(fingerprint(adbText))
    }

    /** `base64(struct) alias`, the adb public-key text without its NUL. */
    private fun adbText(public: RSAPublicKey, alias: String): String =
        String(adbEncoded(public, alias), Charsets.US_ASCII).trimEnd('\u0000')

    /** The key of an adb public-key text: n is 64 little-endian words at offset 8, e the word at 520. */
    private fun adbPublicKey(adbText: String): RSAPublicKey {
        val struct = ByteBuffer.wrap(Base64.getDecoder().decode(adbText.trim().substringBefore(' ')))
            .order(ByteOrder.LITTLE_ENDIAN)
        val modulus = BigInteger(1, ByteArray(256) { struct.get(8 + 255 - it) })
        val spec = RSAPublicKeySpec(modulus, BigInteger.valueOf(struct.getInt(520).toLong()))
        return KeyFactory.getInstance("RSA").generatePublic(spec) as RSAPublicKey
    }

    private fun fingerprint(adbText: String): String =
        MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(adbText.substringBefore(' ')))
            .joinToString(":") { "%02X".format(it) }

    private fun pem(type: String, der: ByteArray): String =
        "-----BEGIN $type-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) +
            "\n-----END $type-----\n"

    private fun pemBody(text: String): ByteArray =
        Base64.getMimeDecoder().decode(text.lines().filterNot { it.startsWith("-----") }.joinToString(""))
}
