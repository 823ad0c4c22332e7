/*
 * Prepares the terminal when its page becomes active: stores the loaded typeface, then opens the
 * shell if needed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import com.termux.view.TerminalView

internal fun autoConnectTerminal(
    isActive: Boolean,
    onTerminalGestureLockChanged: (Boolean) -> Unit,
    context: Context,
    viewModel: TerminalViewModel,
    customTypefaceState: MutableState<Typeface?>,
    terminalViewState: MutableState<TerminalView?>,
) {
    // An inactive page only releases the gesture lock and loads or opens nothing.
    if (!isActive) {
        onTerminalGestureLockChanged(false)
        return
    }
    customTypefaceState.value = loadTerminalTypeface(context)
    // Focus is requested only once a shell is open; if opening fails this callback is skipped.
    viewModel.autoConnectIfNeeded {
        requestTerminalFocus(terminalViewState)
    }
}
