package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.yukonga.miuix.kmp.basic.SnackbarHostState

/** The settings' ADB key jobs: export, import, reset. */
@RunWith(RobolectricTestRunner::class)
class AdbKeysTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val snackbar = SnackbarHostState()
    private val uri = Uri.parse("content://keys/adbkey")
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.private.encoded) +
        "\n-----END PRIVATE KEY-----\n"

    @Before
    fun init() {
        AppRuntime.init(context)
        AppRuntime.registerSnackbarHostState(snackbar)
    }

    private fun shown(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return snackbar.currentMessage.orEmpty()
    }

    @Test
    fun exportsThePublicKeyPem() = runBlocking {
        val file = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(uri, file)
        exportPublicKey(context, uri)
        assertTrue(file.toString().startsWith("-----BEGIN PUBLIC KEY-----\n"))
        assertEquals("Key exported", shown())
    }

    @Test
    fun importsAPrivateKeyAndShowsItsFingerprint() = runBlocking {
        shadowOf(context.contentResolver).registerInputStream(uri, pem.byteInputStream())
        importAdbPrivateKey(context, uri)
        assertTrue(shown().matches(Regex("Private key imported, fingerprint ([0-9A-F]{2}:){15}[0-9A-F]{2}")))
        assertArrayEquals(pair.public.encoded, DirectAdbTransport.getPublicKeyX509())
    }

    @Test
    fun resetDropsTheImportedKey() = runBlocking {
        DirectAdbTransport.importPrivateKey(pem, "adbkey")
        resetAdbKeysJob()
        assertTrue(shown().startsWith("The imported key was removed"))
        assertFalse(pair.public.encoded.contentEquals(DirectAdbTransport.getPublicKeyX509()))
    }
}
