/*
 * Drives LockscreenPasswordActivity under Robolectric through its Compose UI and checks the
 * results in PasswordRepository and the stored app settings. Each test first calls launch. It sets
 * whether the shadowed keyguard reports a secure device, writes the require-authentication setting
 * and reloads the repository. It then saves the given entries as created without authentication,
 * and only after that starts the activity; close ends the scenario after each test. The tests
 * cover creating, renaming, deleting and drag-reordering entries, the warning before
 * authentication is turned off, and the dialog shown without a screen lock. They also check that
 * entries created with authentication are marked modified once it is turned off.
 */
package io.github.dorterix.scrcpyforandroid

import android.app.Application
import android.app.KeyguardManager
import android.hardware.biometrics.BiometricManager
import android.view.WindowManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState.AuthenticatedCreated
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState.AuthenticatedCreatedModified
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState.UnauthenticatedCreated
import io.github.dorterix.scrcpyforandroid.password.PasswordEntry
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class LockscreenPasswordActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<LockscreenPasswordActivity>

    /** Starts the screen with [entries] saved (name to password) and the given device and setting. */
    private fun launch(vararg entries: Pair<String, String>, secure: Boolean = true, requireAuth: Boolean = false) {
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(secure)
        // AppRuntime.init must come before any Storage access, because each BundleStore places its
        // file under AppRuntime.context.filesDir.
        AppRuntime.init(context)
        // updateBundle suspends, so runBlocking waits until the setting is written before the
        // screen starts.
        runBlocking { Storage.appSettings.updateBundle { copy(passwordRequireAuth = requireAuth) } }
        PasswordRepository.refresh()
        entries.forEach { (name, secret) -> PasswordRepository.create(name, secret.toCharArray(), UnauthenticatedCreated) }
        // The activity starts only after the entries are saved, so its first screen lists them.
        scenario = ActivityScenario.launch(LockscreenPasswordActivity.createIntent(context))
    }

    @After
    fun close() = scenario.close()

    private fun names() = PasswordRepository.entriesState.value.map { it.name }

    /** The editor sheet's fields and its close and confirm buttons. */
    private fun sheetField(index: Int) = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[index]
    /**
     * The confirm button must be the second clickable node inside the dialog; a clickable control
     * added before it changes which one this clicks.
     */
    private fun sheetConfirm() = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick()

    @Test
    fun createRefusesAnEmptyPasswordThenNamesTheEntry() {
        launch()
        // FLAG_SECURE is a bit in the window flags, so the test masks it out rather than comparing
        // the whole value.
        scenario.onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) }
        rule.onNodeWithText("New password").performClick()
        sheetConfirm()
        rule.onNodeWithText("The password cannot be empty").assertExists()
        // Field 1 is the password; the name stays empty, and the entry shows as "Password 1".
        sheetField(1).performTextInput("1234")
        sheetConfirm()
        rule.onNodeWithText("Password 1").assertExists()
        assertEquals("1234", String(PasswordRepository.entriesState.value.single().secret!!))
    }

    @Test
    fun renameAnEntry() {
        launch("Phone" to "1111")
        rule.onNodeWithText("Phone").performClick()
        sheetField(0).performTextReplacement("Tablet")
        sheetConfirm()
        rule.onNodeWithText("Tablet").assertExists()
        assertEquals(listOf("Tablet"), names())
    }

    @Test
    fun deleteAfterConfirming() {
        launch("Phone" to "1111", "Tablet" to "2222")
        // Each row's delete icon carries this description, and index 0 is the first row, Phone.
        rule.onAllNodesWithContentDescription("Delete password?")[0].performClick()
        rule.onNodeWithText("Delete Phone?").assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForIdle()
        assertEquals(listOf("Tablet"), names())
    }

    @Test
    fun reorderByDragging() {
        launch("Phone" to "1111", "Tablet" to "2222")
        // The drag helper measures the row height from the first two handles, so it needs at least
        // two entries.
        rule.dragFirstRowDownOneRow()
        rule.waitForIdle()
        assertEquals(listOf("Tablet", "Phone"), names())
    }

    @Test
    fun turningAuthenticationOffWithSecretsWarnsFirst() {
        launch("Phone" to "1111", requireAuth = true)
        rule.onNodeWithText("Require authentication").performClick()
        rule.onNodeWithText("Turn off authentication?").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        // Cancelling the warning must leave the stored setting on.
        assertEquals(true, Storage.appSettings.bundleState.value.passwordRequireAuth)
    }

    @Test
    fun cancellingTheNoLockScreenDialogFinishes() {
        // With secure false, the shadowed keyguard reports no screen lock.
        launch(secure = false)
        rule.onNodeWithText("No screen lock").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun turningAuthenticationOffAuthenticatesAndMarksAuthenticatedEntriesModified() {
        // The biometric shadow is set before launch, so the device already reports that it can
        // authenticate when the activity starts.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch("Plain" to "1111", requireAuth = true)
        // Old is created after launch with AuthenticatedCreated, beside Plain's
        // UnauthenticatedCreated. Turning authentication off should mark only Old as modified,
        // which gives the expected list in order Plain, Old.
        PasswordRepository.create("Old", "0000".toCharArray(), AuthenticatedCreated)
        rule.onNodeWithText("Require authentication").performClick()
        rule.onNodeWithText("Turn off").performClick()
        rule.waitForIdle()
        // Completes the biometric prompt that turning authentication off opened.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
        // The screen saves its settings once they rest for a moment.
        rule.mainClock.advanceTimeBy(5_000)
        // waitUntil polls the stored setting for up to 5000 ms until the delayed save has written
        // it.
        rule.waitUntil(5_000) { !Storage.appSettings.bundleState.value.passwordRequireAuth }
        assertEquals(
            listOf(UnauthenticatedCreated, AuthenticatedCreatedModified),
            PasswordRepository.entriesState.value.map(PasswordEntry::createdWithAuth),
        )
    }
}
