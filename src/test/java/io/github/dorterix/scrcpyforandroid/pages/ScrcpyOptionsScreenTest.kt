package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.github.dorterix.scrcpyforandroid.MainActivity
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.StandInConnection
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.scrollToRow
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The options screen's profile jobs with a quick device for the connected stand-in device, a camera session, and the record name. */
@RunWith(RobolectricTestRunner::class)
class ScrcpyOptionsScreenTest {
    private val folder = TemporaryFolder()
    private val connection = StandInConnection(folder)
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(folder).around(connection).around(rule)

    @Before
    fun openOptions() {
        // Each test starts on the global profile, whatever an earlier test left in AppRuntime.
        AppRuntime.currentConnectionProfileId.value = "global"
        val phone = DeviceShortcut("phone", "Phone", "127.0.0.1", connection.device.port)
        runBlocking {
            // Quick devices are stored as one marshalled string of a DeviceShortcuts list, here
            // holding a single entry for the connection's device port.
            Storage.quickDevices.saveBundle(QuickDevices.Bundle(DeviceShortcuts(listOf(phone)).marshalToString()))
            // This resets options such as displayId, cameraSize and recordFilename that other
            // tests in this class change.
            Storage.scrcpyOptions.saveBundle(ScrcpyOptions.defaultBundle())
        }
        rule.onNodeWithText("Settings").performClick()
        rule.scrollToRow("Scrcpy options")
        rule.onNodeWithText("Scrcpy options").performClick()
    }

    private fun phoneProfileId() =
        DeviceShortcuts.unmarshalFrom(Storage.quickDevices.bundleState.value.quickDevicesList).single().scrcpyProfileId

    /**
     * This returns null both when no profile has the name and when several do.
     */
    private fun profileNamed(name: String) = Storage.scrcpyProfiles.bundleState.value.profiles.singleOrNull { it.name == name }

    /** Waits until the screen and the connected device both use [profileId]. */
    private fun awaitProfile(profileId: String) = rule.waitUntil(5_000) {
        // Both sides must agree: the profile id saved on the quick device and the id AppRuntime
        // reports for the current connection.
        phoneProfileId() == profileId && AppRuntime.currentConnectionProfileId.value == profileId
    }

    private fun submitName(name: String) {
        // The match is limited to the text field inside the dialog, so no editable field on the
        // screen behind is touched. performTextReplacement replaces the field's contents rather
        // than appending to them.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(name)
        rule.onNodeWithText("Confirm").performClick()
    }

    private fun openProfileMenu(item: String) {
        rule.onNodeWithContentDescription("Manage profiles").performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun createRenameSwitchAndDeleteAProfile() {
        rule.onNodeWithContentDescription("New profile").performClick()
        submitName("Game")
        rule.waitUntil(5_000) { profileNamed("Game") != null }
        val id = profileNamed("Game")!!.id
        // Creating a profile must also move the phone and the current connection onto it.
        awaitProfile(id)

        openProfileMenu("Rename profile")
        submitName("Work")
        // Renaming must keep the id: the profile called Work is the same one that was created as
        // Game.
        rule.waitUntil(5_000) { profileNamed("Work")?.id == id }

        rule.onNodeWithText("Global").performClick()
        // Picking Global switches both the quick device and the connection back, and a snackbar
        // names the phone and the new profile.
        awaitProfile("global")
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Phone now uses profile Global")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Work").performClick()
        awaitProfile(id)

        openProfileMenu("Delete profile")
        rule.onNodeWithText("Delete").performClick()
        // Deleting the active profile moves everything back to global and leaves the profile list
        // empty.
        awaitProfile("global")
        assertTrue(Storage.scrcpyProfiles.bundleState.value.profiles.isEmpty())
    }

    @Test
    fun choosesAFetchedDisplay() {
        rule.scrollToRow("Display")
        rule.onNodeWithText("Display").performClick()
        // The entry reads as display id 3 with its 1920x1080 size, as the device lists it. The
        // longer limit allows for the list being fetched from the device after the row is opened.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("3 (1920x1080)")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("3 (1920x1080)").performClick()
        rule.waitUntil(5_000) { Storage.scrcpyOptions.bundleState.value.displayId == 3 }
    }

    /** Opens [row]'s choices and picks [value] once the list shows it. */
    private fun choose(row: String, value: String) {
        rule.scrollToRow(row)
        rule.onNodeWithText(row).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(value).performClick()
    }

    @Test
    fun aCameraSessionStartsWithTheChosenCamera() {
        // Each choose call waits for its value to appear in the list, so the Camera and Camera
        // size rows are used only after the video source is camera.
        choose("Video source", "camera")
        choose("Camera", "1 (front, 3264x2448)")
        choose("Camera size", "1280x720")
        rule.waitUntil(5_000) { Storage.scrcpyOptions.bundleState.value.cameraSize == "1280x720" }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Devices").performClick()
        rule.scrollToRow("Phone")
        rule.onNodeWithText("Phone").performClick()
        // Tapping the quick device connects to it, and mirroring can only start after the
        // Connected snackbar appears.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Connected to Phone", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.scrollToRow("Start mirroring")
        rule.onNodeWithText("Start mirroring").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Stop mirroring")).fetchSemanticsNodes().isNotEmpty() }
        // The first line of the device's control log is the session's start line, made of
        // space-separated key=value tokens. containsAll ignores their order and any other tokens.
        val start = File(connection.storage, "scrcpy-control.log").readLines().first().split(" ")
        assertTrue(start.containsAll(listOf("video_source=camera", "camera_id=1", "camera_size=1280x720")))
        // The session is stopped here so it does not carry over into later tests, which share
        // NativeCoreFacade.scrcpy.
        runBlocking { NativeCoreFacade.scrcpy.stop() }
    }

    @Test
    fun savesTheRecordFileName() {
        rule.scrollToRow("Recording")
        rule.onNodeWithText("Recording").performClick()
        // The name has leading and trailing spaces so the test can check that only the trimmed
        // form is saved.
        rule.onNode(hasSetTextAction()).performTextReplacement(" clip_yyyyMMdd ")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitUntil(5_000) { Storage.scrcpyOptions.bundleState.value.recordFilename == "clip_yyyyMMdd" }
        // The row must show the trimmed name that was saved.
        rule.onNodeWithText("clip_yyyyMMdd").assertExists()
    }
}
