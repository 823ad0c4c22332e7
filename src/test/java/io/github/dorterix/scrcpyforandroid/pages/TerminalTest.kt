/*
 * Tests the Terminal tab's logic without its screen. It builds a TerminalView by hand, connects it
 * to a TerminalViewModel through a TerminalPageViewClient, and opens a shell on the
 * StandInConnection's device. Keys go in through the view's onKeyDown and onKeyUp, as a keyboard
 * would send them, and output is read back from the model's transcript. Each test closes the shell
 * at its end.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.test.core.app.ApplicationProvider
import com.termux.view.TerminalView
import io.github.dorterix.scrcpyforandroid.StandInConnection
import io.github.dorterix.scrcpyforandroid.awaitMain
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Terminal tab's jobs, through its view model, view client and terminal view, on the stand-in device. */
@RunWith(RobolectricTestRunner::class)
class TerminalTest {
    private val folder = TemporaryFolder()
    private val connection = StandInConnection(folder)

    /**
     * The folder must exist before the connection, which keeps the device's storage in it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(folder).around(connection)
    private val model = TerminalViewModel()
    private val viewState = mutableStateOf<TerminalView?>(null)
    /**
     * viewState is shared with the client so it can reach the view that openShell builds. The
     * client uses a density of 1 and a callback that does nothing.
     */
    private val client = TerminalPageViewClient(model, Density(1f), viewState) {}

    @Before
    fun openShell() {
        // The view gets its client and the model's session before the shell opens, so the first
        // output already reaches it.
        viewState.value = TerminalView(ApplicationProvider.getApplicationContext(), null).apply {
            setTerminalViewClient(client)
            attachSession(model.session)
        }
        openShellSession(model, viewState, false)
        // Tests start only after the model reports the shell open.
        awaitMain { model.isShellOpen }
    }

    /** Types [text] through the terminal view's keys, then Enter. */
    private fun type(text: String) {
        val view = viewState.value!!
        // The virtual-keyboard KeyCharacterMap turns each character into its key event sequence,
        // shift presses included. Only the down events are passed to onKeyDown.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())
            .filter { it.action == KeyEvent.ACTION_DOWN }
            .forEach { view.onKeyDown(it.keyCode, it) }
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    @Test
    fun runsTypedCommandsWithEnterAndShowsTheirOutputAndThePrompt() {
        // The prompt is a $ or # at the end of the transcript, optionally followed by a space.
        val prompt = Regex("[$#] ?$")
        awaitMain { prompt.containsMatchIn(model.extractTranscript()) }
        // The Kotlin text \\* reaches the shell as \*, so expr multiplies: 17 times 23 is 391.
        type("expr 17 \\* 23")
        awaitMain { "\n391\n" in model.extractTranscript() }
        // A key is one packet: the device's storage root, typed key by key, still names it.
        File(connection.storage, "sdcard/terminal-notes.txt").writeText("burst-typing-check\n")
        type("cat /sdcard/terminal-notes.txt")
        // The transcript must show the echoed command, then the file's line, then a new prompt.
        awaitMain { Regex("cat /sdcard/terminal-notes.txt\nburst-typing-check\n[$#]").containsMatchIn(model.extractTranscript()) }
        model.closeShell()
    }

    @Test
    fun pinchChangesTheFontSize() {
        val start = model.fontSizeSp
        // A scale of 1.02 is returned unchanged and leaves the font size alone. A scale of 1.1
        // returns 1 and raises the size by one; a scale of 0.9 then returns 1 and lowers it back.
        assertEquals(1.02f, client.onScale(1.02f))
        assertEquals(1f, client.onScale(1.1f))
        assertEquals(start + 1f, model.fontSizeSp)
        assertEquals(1f, client.onScale(0.9f))
        assertEquals(start, model.fontSizeSp)
        model.closeShell()
    }

    @Test
    fun ctrlLatchTurnsTheNextKeyIntoItsControlCode() {
        // cat -v prints control characters in ^X form, which makes a sent Ctrl+C visible in the
        // transcript.
        model.session.write("cat -v\n")
        model.ctrlLatched = true
        val view = viewState.value!!
        view.onKeyDown(KeyEvent.KEYCODE_C, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C))
        view.onKeyUp(KeyEvent.KEYCODE_C, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C))
        // The latch is cleared once a key has used it, so only one key becomes a control code.
        assertFalse(model.ctrlLatched)
        model.session.write("\n")
        awaitMain { "^C" in model.extractTranscript() }
        model.closeShell()
    }
}
