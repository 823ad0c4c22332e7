/*
 * Opens the Settings tab of MainActivity before each test and checks each settings action end to
 * end. The actions are copying the ADB public key and resetting the keys, importing and clearing a
 * terminal font, keeping the theme, switching the language, checking for updates against a local
 * UpdateServer, and toggling the About effect. Results are read from snackbar texts, the
 * clipboard, files in the app's storage, and Storage.appSettings. waitForText matches by prefix
 * because several messages continue with varying data such as a fingerprint.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.dorterix.scrcpyforandroid.MainActivity
import io.github.dorterix.scrcpyforandroid.scrollToRow
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.update.UpdateServer

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openSettings() {
        rule.onNodeWithText("Settings").performClick()
    }

    /** Waits for a text that starts with [prefix], also inside merged rows. */
    private fun waitForText(prefix: String, timeoutMs: Long = 5_000) = rule.waitUntil(timeoutMs) {
        // A custom matcher reads the Text property directly. A merged row carries a list of texts,
        // and this passes if any of them starts with the prefix. A missing Text property counts as
        // an empty list, so such nodes simply do not match.
        rule.onAllNodes(SemanticsMatcher(prefix) { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.startsWith(prefix) }
        }).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun copyThePublicKeyAndResetTheKeys() {
        rule.onNodeWithText("ADB public key").performClick()
        waitForText("Public key copied to the clipboard")
        // The copied key is read back through the activity's ClipboardManager, from the first item
        // of the primary clip.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertTrue(clip.startsWith("-----BEGIN PUBLIC KEY-----"))
        rule.scrollToRow("Reset ADB keys")
        rule.onNodeWithText("Reset ADB keys").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // Only the prefix is matched because the message ends with the new key's fingerprint.
        waitForText("ADB keys reset; new fingerprint")
    }

    @Test
    fun importAndClearATerminalFont() {
        // A small file in the cache directory serves as the font the picker returns.
        val font = File(rule.activity.cacheDir, "mono.ttf").apply { writeBytes(byteArrayOf(0, 1, 0, 0)) }
        rule.scrollToRow(description = "Select font")
        rule.onNodeWithContentDescription("Select font").performClick()
        val shadow = shadowOf(rule.activity)
        // Robolectric records the picker intent the click launched. nextStartedActivityForResult
        // takes it, and receiveResult answers it with RESULT_OK and the font file's URI.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(font)))
        waitForText("Terminal font imported")
        assertTrue(terminalFontFile(rule.activity).exists())
        // The imported copy is stored under the name font.ttf, not under the picked file's name.
        rule.waitUntil(5_000) { Storage.appSettings.bundleState.value.terminalFontFilename == "font.ttf" }
        rule.onNodeWithContentDescription("Clear").performClick()
        waitForText("Default font restored")
        assertFalse(terminalFontFile(rule.activity).exists())
    }

    @Test
    fun themeModePersists() {
        rule.scrollToRow("Appearance")
        rule.onNodeWithText("Appearance").performClick()
        rule.onNodeWithText("Dark").performClick()
        // Choosing Dark stores 2 as themeBaseIndex.
        rule.waitUntil(5_000) { Storage.appSettings.bundleState.value.themeBaseIndex == 2 }
        rule.onNodeWithText("Dark").assertExists()
    }

    @Test
    fun chosenLanguageStaysAfterTheRestart() {
        // The stored language is reset first, so the check below sees the value this test chose.
        runBlocking { Storage.appSettings.updateBundle { copy(appLanguage = "") } }
        val before = rule.activity
        rule.scrollToRow("Language")
        rule.onNodeWithText("Language").performClick()
        rule.onNodeWithText("English").performClick()
        // Picking a language recreates the activity, so a different instance in rule.activity
        // shows that the restart happened.
        rule.waitUntil(5_000) { rule.activity !== before }
        rule.waitForIdle()
        // After the restart, the stored language must be the code for the one that was picked.
        assertEquals("en", Storage.appSettings.bundleState.value.appLanguage)
    }

    @Test
    fun updateCheckFindsNewerAndEqualVersionsAndFailsWhenDown() {
        // The server reports 0.7.0 while the app shows 0.6.0, so the first check finds a newer
        // version.
        val server = UpdateServer(latestVersion = "0.7.0")
        runBlocking { Storage.appSettings.updateBundle { copy(updateServiceUrl = server.url) } }
        rule.scrollToRow("Version 0.6.0")
        rule.onNodeWithText("Version 0.6.0").performClick()
        waitForText("Version 0.7.0 is available")
        // The reported version is changed on the running server, so the next check sees an equal
        // version.
        server.latestVersion = "0.6.0"
        rule.onNodeWithText("Version 0.6.0").performClick()
        waitForText("This is the latest version")
        server.close()
        rule.onNodeWithText("Version 0.6.0").performClick()
        // Once the server is closed the check must fail, and the longer limit leaves room for the
        // request to give up.
        waitForText("Update check failed", 15_000)
        // The time of the last check is stored even after a failed check.
        assertTrue(Storage.appSettings.bundleState.value.lastUpdateCheckAtMs > 0)
    }

    @Test
    fun aboutTogglesItsEffect() {
        rule.scrollToRow("About")
        // The effect animates for ever, so the test clock moves only when told to.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("About").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        // onNode expects exactly one node with a state description, which is the effect.
        val effect = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.StateDescription))
        effect.assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "OS3"))
        effect.performClick()
        rule.mainClock.advanceTimeByFrame()
        // One frame after the click is enough for the state description to change from OS3 to OS2.
        effect.assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "OS2"))
    }
}
