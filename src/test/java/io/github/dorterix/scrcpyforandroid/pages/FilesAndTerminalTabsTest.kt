package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.dorterix.scrcpyforandroid.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main pager shows the Files and Terminal screens in their tabs (no device connected). */
@RunWith(RobolectricTestRunner::class)
class FilesAndTerminalTabsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun filesAndTerminalTabsShowTheirScreens() {
        rule.onNodeWithText("Files").performClick()
        rule.waitUntil(5_000) {
            rule.onAllNodes(hasText("Could not load the folder", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Terminal").performClick()
        rule.onNodeWithText("Ctrl").performClick()
        rule.onNodeWithText("Alt").assertExists()
    }
}
