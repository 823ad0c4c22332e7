/*
 * Tests the password store and the use case that unlocks a stored password, on Robolectric.
 * PasswordRepository is loaded again with refresh before each test and after writes, which shows
 * what survives on disk in lockscreen_passwords.json. PasswordUseCase.preparePassword returns a
 * Result. Its failure messages are checked for each way an entry can fail: the device's security
 * changed, authentication failed, or the secret can no longer be read.
 */
package io.github.dorterix.scrcpyforandroid.password

import android.app.Application
import android.hardware.biometrics.BiometricManager
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class PasswordRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        // AppRuntime must be set up with the context before the repository is reloaded from
        // storage.
        AppRuntime.init(context)
        PasswordRepository.refresh()
    }

    @Test
    fun entriesSurviveARestartWithSecretsEncrypted() {
        PasswordRepository.create("Phone", "s3cret".toCharArray(), PasswordCreatedState.AuthenticatedCreated)
        PasswordRepository.create("Tablet", "2222".toCharArray(), PasswordCreatedState.UnauthenticatedCreated)
        val ids = PasswordRepository.entriesState.value.map { it.id }
        PasswordRepository.updateOrder(ids.reversed())
        // The file on disk must not contain the secret as plain text.
        assertFalse(File(context.filesDir, "lockscreen_passwords.json").readText().contains("s3cret"))

        // Reloading from disk acts as an app restart, so the saved order, secrets and flags must
        // all come back.
        PasswordRepository.refresh()
        val entries = PasswordRepository.entriesState.value
        assertEquals(listOf("Tablet", "Phone"), entries.map { it.name })
        // After the reversed order, Phone is at index 1.
        assertEquals("s3cret", String(entries[1].secret!!))
        assertEquals(PasswordCreatedState.AuthenticatedCreated, entries[1].createdWithAuth)
    }

    @Test
    fun preparePasswordFailsInEachWay() = runBlocking {
        // preparePassword needs a FragmentActivity, built and started here by Robolectric.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val useCase = PasswordUseCase()
        val secret = "1234".toCharArray()
        // This returns the failure's message, or null if the call succeeded.
        fun failure(entry: PasswordEntry, requireAuth: Boolean) =
            runBlocking { useCase.preparePassword(activity, entry, requireAuth, null).exceptionOrNull()?.message }

        // From here on the biometric manager reports that it cannot authenticate.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val authenticated = PasswordEntry("a", "A", secret, PasswordCreatedState.AuthenticatedCreated)
        // Without requireAuth, an entry created with authentication fails with the invalidation
        // message. With requireAuth, it fails with the authentication message.
        assertEquals("The device security changed; the password was invalidated", failure(authenticated, false))
        assertEquals("Authentication failed", failure(authenticated, true))
        val lost = PasswordEntry("b", "B", null, PasswordCreatedState.UnauthenticatedCreated)
        // A null secret fails with the unreadable message.
        assertEquals("The saved password can no longer be read", failure(lost, false))
        // The same entry with its secret restored and no authentication needed returns the secret.
        assertEquals("1234", String(useCase.preparePassword(activity, lost.copy(secret = secret), false, null).getOrThrow()))
    }
}
