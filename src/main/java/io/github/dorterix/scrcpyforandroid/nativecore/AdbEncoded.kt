package io.github.dorterix.scrcpyforandroid.nativecore

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.interfaces.RSAPublicKey
import java.util.Base64

private const val KEY_WORDS = 64

/**
 * The adb public-key blob: base64 of the 524-byte little-endian struct (word count, n0inv = -1/n
 * mod 2^32, n, rr = (2^2048)^2 mod n, e), a space, [alias] and a NUL. Only 2048-bit keys fit.
 */
fun adbEncoded(publicKey: RSAPublicKey, alias: String): ByteArray {
    val n = publicKey.modulus
    require(n.bitLength() <= KEY_WORDS * 32) { "Only 2048-bit RSA keys are supported" }
    val r32 = BigInteger.ONE.shiftLeft(32)
    val n0inv = r32.subtract(n.mod(r32).modInverse(r32)).toInt()
    val rr = BigInteger.ONE.shiftLeft(KEY_WORDS * 32 * 2).mod(n)
    val struct = ByteBuffer.allocate(4 + 4 + KEY_WORDS * 4 * 2 + 4).order(ByteOrder.LITTLE_ENDIAN)
    struct.putInt(KEY_WORDS).putInt(n0inv)
    putWords(struct, n)
    putWords(struct, rr)
    struct.putInt(publicKey.publicExponent.toInt())
    val text = Base64.getEncoder().encodeToString(struct.array()) + " " + alias
    return text.toByteArray(Charsets.US_ASCII) + 0
}

/** Writes [value] as KEY_WORDS 32-bit words, least significant first. */
private fun putWords(buffer: ByteBuffer, value: BigInteger) {
    var rest = value
    val mask = BigInteger.valueOf(0xFFFFFFFFL)
    repeat(KEY_WORDS) {
        buffer.putInt(rest.and(mask).toInt())
        rest = rest.shiftRight(32)
    }
}
