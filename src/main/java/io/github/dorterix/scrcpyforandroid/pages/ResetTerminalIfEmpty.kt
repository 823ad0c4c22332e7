/*
 * Resets a terminal session that still holds text when the caller's output is empty. It then
 * re-themes, rebinds and redraws the view and re-syncs the output.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import com.termux.terminal.TerminalSession
import com.termux.view.TerminalView

internal fun resetTerminalIfEmpty(
    output: String,
    viewModel: TerminalViewModel,
    terminalSession: TerminalSession,
    terminalSurfaceColorArgb: Int,
    terminalOnSurfaceColorArgb: Int,
    terminalCursorColorArgb: Int,
    terminalViewState: MutableState<TerminalView?>,
    onOutputChange: (String) -> Unit,
) {
    // Both conditions must hold: non-empty output, or empty output with an empty transcript,
    // leaves the session untouched.
    if (output.isEmpty() && viewModel.extractTranscript(terminalSession).isNotEmpty()) {
        terminalSession.reset()
        applyTheme(
            viewModel,
            terminalSurfaceColorArgb,
            terminalOnSurfaceColorArgb,
            terminalCursorColorArgb,
        )
        // After the reset the view is handed the session's emulator before it redraws.
        terminalViewState.value?.mEmulator = terminalSession.emulator
        terminalViewState.value?.onScreenUpdated()
        viewModel.syncOutput { onOutputChange(it) }
    }
}
