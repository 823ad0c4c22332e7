/*
 * Pushes the stored settings font size into the terminal view when it differs from the current
 * size state.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import com.termux.view.TerminalView
import io.github.dorterix.scrcpyforandroid.storage.AppSettings

internal fun updateTerminalFontSizeIfChanged(
    terminalFontSizeSpState: State<Float>,
    asBundleState: State<AppSettings.Bundle>,
    viewModel: TerminalViewModel,
    density: Density,
    terminalViewState: MutableState<TerminalView?>,
) {
    // The stored size is converted with toFloat before comparing. For example, stored 14 against
    // state 16f updates to 14f, while 14 against 14f does nothing.
    if (terminalFontSizeSpState.value != asBundleState.value.terminalFontSizeSp.toFloat()) {
        updateFontSize(
            viewModel = viewModel,
            density = density,
            terminalViewState = terminalViewState,
            newFontSizeSp = asBundleState.value.terminalFontSizeSp.toFloat(),
        )
    }
}
