/*
 * Holds an RSA private key and lazily derives from it what an ADB pairing client needs: a public
 * key rebuilt from the modulus, a self-signed X.509 certificate, the ADB-encoded public key bytes
 * and a TLS 1.3 context from Conscrypt. The lazy values chain together: the certificate and
 * adbPublicKey read rsaPublicKey, and the context's key manager reads the certificate and private
 * key only when a handshake asks for them. Every peer check in the context's trust manager goes
 * through acceptForPairing.
 */
package io.github.dorterix.scrcpyforandroid.nativecore

import android.annotation.SuppressLint
import java.math.BigInteger
import java.net.Socket
import java.security.KeyFactory
import java.security.Principal
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import java.util.Date
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509ExtendedTrustManager
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.conscrypt.Conscrypt

/**
 * RSA key for ADB pairing: derives the public key, a self-signed certificate and a TLS context.
 * */
@SuppressLint("CustomX509TrustManager")
class AdbPairingKey(
    private val privateKey: PrivateKey,
    private val alias: String,
) {
    /**
     * A non-RSA key fails here with IllegalStateException, so construction rejects it before any
     * lazy value is touched.
     */
    private val rsaPrivateKey: RSAPrivateKey =
        privateKey as? RSAPrivateKey ?: error("Expected RSA private key")
    /**
     * The public exponent is fixed at 65537 rather than read from the key. For a key made with
     * another exponent, the derived public key, certificate and adbPublicKey would not match the
     * private key.
     */
    private val rsaPublicKey: RSAPublicKey by lazy {
        KeyFactory.getInstance("RSA").generatePublic(
            RSAPublicKeySpec(
                rsaPrivateKey.modulus,
                BigInteger.valueOf(65537),
            )
        ) as RSAPublicKey
    }
    /**
     * Issuer and subject are the same name and the signer is the key itself, so the certificate is
     * self-signed, with serial number 1.
     */
    private val certificate: X509Certificate by lazy {
        val issuer = X500Name("CN=00")
        val subject = X500Name("CN=00")
        val signer = JcaContentSignerBuilder("SHA256withRSA")
            .build(rsaPrivateKey)
        val from = Date(0L)
        val to = Date(2461449600000L)
        val certBuilder = X509v3CertificateBuilder(
            issuer,
            BigInteger.ONE,
            from,
            to,
            subject,
            SubjectPublicKeyInfo.getInstance(rsaPublicKey.encoded),
        )
        // The Bouncy Castle holder is encoded to DER and parsed back, so the key manager can hand
        // out a standard X509Certificate.
        CertificateFactory.getInstance("X.509")
            .generateCertificate(certBuilder.build(signer).encoded.inputStream()) as X509Certificate
    }
    /**
     * Built by adbEncoded from the rebuilt public key and the constructor alias. That alias is
     * used nowhere else, not even by the key manager.
     */
    val adbPublicKey: ByteArray by lazy { adbEncoded(rsaPublicKey, alias) }
    val sslContext: SSLContext by lazy {
        val provider = Conscrypt.newProviderBuilder().build()
        // The provider is inserted at top priority only when none of that name is registered yet.
        // A second instance therefore skips registration but still passes its own provider object
        // to getInstance.
        if (Security.getProvider(provider.name) == null) {
            Security.insertProviderAt(provider, 1)
        }

        val ctx = SSLContext.getInstance("TLSv1.3", provider)
        ctx.init(
            arrayOf(getKeyManager()),
            arrayOf(getTrustManager()),
            SecureRandom()
        )
        ctx
    }

    private fun getKeyManager(): X509ExtendedKeyManager {
        return object : X509ExtendedKeyManager() {
            /**
             * This fixed name ties chooseClientAlias to getCertificateChain and getPrivateKey; any
             * other alias yields null from both.
             */
            private val keyAlias = "adbkey"

            override fun chooseClientAlias(
                keyType: Array<out String>?,
                issuers: Array<out Principal>?,
                socket: Socket?
            ): String = keyAlias

            /**
             * Both server methods return null, so no server identity is offered and the context
             * can authenticate only as a client.
             */
            override fun chooseServerAlias(
                keyType: String?,
                issuers: Array<out Principal>?,
                socket: Socket?
            ): String? = null

            override fun getClientAliases(
                keyType: String?,
                issuers: Array<out Principal>?
            ): Array<String>? = null

            override fun getServerAliases(
                keyType: String?,
                issuers: Array<out Principal>?
            ): Array<String>? = null

            override fun getCertificateChain(alias: String?): Array<X509Certificate>? =
                if (alias == keyAlias) arrayOf(certificate) else null

            override fun getPrivateKey(alias: String?): PrivateKey? =
                if (alias == keyAlias) rsaPrivateKey else null
        }
    }

    private fun getTrustManager(): X509ExtendedTrustManager {
        return object : X509ExtendedTrustManager() {

            // Accepts any peer certificate chain without further checks.
            private fun acceptForPairing(chain: Array<out X509Certificate>?, authType: String?) {
                if (!chain.isNullOrEmpty()) {
                    authType?.isBlank()
                }
            }

            override fun checkClientTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?,
                socket: Socket?
            ) = acceptForPairing(chain, authType)

            override fun checkClientTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?,
                engine: SSLEngine?
            ) = acceptForPairing(chain, authType)

            override fun checkClientTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?
            ) = acceptForPairing(chain, authType)

            override fun checkServerTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?,
                socket: Socket?
            ) = acceptForPairing(chain, authType)

            override fun checkServerTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?,
                engine: SSLEngine?
            ) = acceptForPairing(chain, authType)

            override fun checkServerTrusted(
                chain: Array<out X509Certificate>?,
                authType: String?
            ) = acceptForPairing(chain, authType)

            /**
             * An empty array gives the peer no hint about which certificate issuers are
             * acceptable.
             */
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
    }
}
