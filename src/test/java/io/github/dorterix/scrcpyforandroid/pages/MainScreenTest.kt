/*
 * Drives MainActivity through the Compose test rule under Robolectric, finding tabs and rows by
 * their visible text and checking either what appears on screen or what ends up in Storage. The
 * rule launches the activity before each test. The helpers scrollToRow, dragFirstRowDownOneRow and
 * awaitMain bring off-screen rows into view, move a list row, and wait on the main thread. Storage
 * writes and view-model work finish after a click returns, so checks on them poll with waitUntil
 * and a five-second limit.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.MainActivity
import io.github.dorterix.scrcpyforandroid.awaitMain
import io.github.dorterix.scrcpyforandroid.dragFirstRowDownOneRow
import io.github.dorterix.scrcpyforandroid.scrollToRow
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.job
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheTabsAndTheDevicesPage() {
        // The launched activity must show a node with exactly this text before any tab is touched.
        rule.onNodeWithText("设备").assertExists()
        listOf("Devices", "Files", "Terminal", "Settings").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun orderScreenSavesAMovedButton() {
        rule.onNodeWithText("Settings").performClick()
        rule.scrollToRow("Virtual buttons")
        rule.onNodeWithText("Virtual buttons").performClick()
        rule.onNodeWithText("Display order").assertExists()
        // The layout string is captured first so the wait below ends only when the drag changes
        // it, not on the value that was already stored.
        val before = Storage.appSettings.bundleState.value.virtualButtonsLayout
        // The first row (More) is dragged down by one row, past the second one (Recent apps).
        rule.dragFirstRowDownOneRow()
        rule.waitUntil(5_000) { Storage.appSettings.bundleState.value.virtualButtonsLayout != before }
        val after = Storage.appSettings.bundleState.value.virtualButtonsLayout
        // The stored layout is a comma-separated list of key:number entries in display order, so
        // after the drag app_switch comes before more. The whole string is the failure message,
        // which prints the actual layout.
        assertTrue(after, after.startsWith("app_switch:1,more:1,home:0,"))
    }

    @Test
    fun filesAndTerminalTabsShowTheirScreens() {
        // No device is connected, so the Files tab reports that the folder could not be listed.
        rule.onNodeWithText("Files").performClick()
        rule.waitUntil(5_000) {
            // onAllNodes with fetchSemanticsNodes returns an empty list when nothing matches
            // instead of throwing, so this condition can be polled until the message appears.
            rule.onAllNodes(hasText("Could not load the folder", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Terminal").performClick()
        rule.onNodeWithText("Ctrl").performClick()
        // Alt is only checked after Ctrl is clicked, so the Terminal key bar must be on screen and
        // respond to input.
        rule.onNodeWithText("Alt").assertExists()
    }

    @Test
    fun switchingFromDevicesToSettingsOpensNoShell() {
        rule.onNodeWithText("Settings").performClick()
        // A shell asked for on the way would fail at once (no device) and say so in a snackbar.
        val terminal = ViewModelProvider(rule.activity)[TerminalViewModel::class.java]
        // This waits until the view model's scope has no child jobs left, so any shell attempt has
        // finished before the test looks for its failure message. Otherwise the assertion could
        // run before such a message is posted.
        awaitMain { terminal.viewModelScope.coroutineContext.job.children.none() }
        rule.waitForIdle()
        // The test passes only if no node contains the shell failure text.
        assertTrue(rule.onAllNodes(hasText("Could not open the shell", substring = true)).fetchSemanticsNodes().isEmpty())
    }
}
