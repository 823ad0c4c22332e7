// Stand-in for SPAKE2, the password-authenticated key exchange of ADB wireless pairing, which no
// served package implements: a plain SPAKE2-style exchange on P-256 (BouncyCastle) behind the few
// calls the pairing client makes. Equal passwords give equal keys, different passwords different ones.
package standin.spake2

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.math.ec.ECPoint

/**
 * One side of the exchange. Each side sends its ephemeral public value masked with w·M ([Role.ALICE])
 * or w·N ([Role.BOB]), where w is derived from [password]; M and N are points nobody knows the
 * logarithm of (hashed onto the curve).
 */
class Spake2(
    private val role: Role,
    password: ByteArray,
) {
    /** The pairing client is [ALICE], the device [BOB]. */
    enum class Role { ALICE, BOB }

    private val w = BigInteger(1, sha256(password)).mod(curve.n)
    private val secret = BigInteger(curve.n.bitLength() + 64, SecureRandom()).mod(curve.n - BigInteger.ONE) + BigInteger.ONE

    /** This side's message: the compressed point secret·G + w·(M or N). */
    val myMessage: ByteArray = curve.g.multiply(secret).add(mask(role).multiply(w)).normalize().getEncoded(true)

    /**
     * Takes the peer's message and gives the 32-byte shared key.
     * @throws IllegalArgumentException when the message is no point of the curve
     */
    fun processPeerMessage(peerMessage: ByteArray): ByteArray {
        val peerRole = if (role == Role.ALICE) Role.BOB else Role.ALICE
        val shared = curve.curve.decodePoint(peerMessage).subtract(mask(peerRole).multiply(w)).multiply(secret).normalize()
        require(!shared.isInfinity) { "Degenerate peer message" }
        val (alice, bob) = if (role == Role.ALICE) myMessage to peerMessage else peerMessage to myMessage
        return sha256(alice, bob, shared.getEncoded(true), w.toByteArray())
    }

    private companion object {
        val curve = CustomNamedCurves.getByName("secp256r1")
        val M = hashToPoint("standin.spake2 M")
        val N = hashToPoint("standin.spake2 N")

        fun mask(role: Role) = if (role == Role.ALICE) M else N

        /** The first x = SHA-256(seed, counter) that lies on the curve, with even y. */
        fun hashToPoint(seed: String): ECPoint = generateSequence(0) { it + 1 }.firstNotNullOf { counter ->
            val x = sha256(seed.toByteArray(), byteArrayOf(counter.toByte()))
            runCatching { curve.curve.decodePoint(byteArrayOf(2) + x) }.getOrNull()
        }

        fun sha256(vararg parts: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-256").run {
                parts.forEach(::update)
                digest()
            }
    }
}
