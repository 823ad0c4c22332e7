/*
 * Re-applies the theme colors, redraws the attached terminal view if there is one, and passes the
 * current transcript to the output callback.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import com.termux.view.TerminalView

internal fun refreshTerminal(
    viewModel: TerminalViewModel,
    terminalSurfaceColorArgb: Int,
    terminalOnSurfaceColorArgb: Int,
    terminalCursorColorArgb: Int,
    terminalViewState: MutableState<TerminalView?>,
    onOutputChange: (String) -> Unit,
) {
    applyTheme(
        viewModel = viewModel,
        terminalSurfaceColorArgb = terminalSurfaceColorArgb,
        terminalOnSurfaceColorArgb = terminalOnSurfaceColorArgb,
        terminalCursorColorArgb = terminalCursorColorArgb,
    )
    // Before a view is attached the redraw is skipped, but the output still syncs.
    terminalViewState.value?.onScreenUpdated()
    viewModel.syncOutput { onOutputChange(it) }
}
