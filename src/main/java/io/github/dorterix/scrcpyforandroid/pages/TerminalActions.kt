package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.graphics.Typeface
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.termux.view.TerminalView
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val MIN_TERMINAL_FONT_SIZE_SP = 6f
private const val MAX_TERMINAL_FONT_SIZE_SP = 40f

/** Gives the session's emulator the page's colours. */
internal fun applyTheme(
    viewModel: TerminalViewModel,
    terminalSurfaceColorArgb: Int,
    terminalOnSurfaceColorArgb: Int,
    terminalCursorColorArgb: Int,
) {
    viewModel.session.emulator.apply {
        backgroundColor = terminalSurfaceColorArgb
        foregroundColor = terminalOnSurfaceColorArgb
        cursorColor = terminalCursorColorArgb
    }
}

/** Shows text at [newFontSizeSp] in the view. */
internal fun updateFontSize(
    viewModel: TerminalViewModel,
    density: Density,
    terminalViewState: MutableState<TerminalView?>,
    newFontSizeSp: Float,
) {
    viewModel.fontSizeSp = newFontSizeSp
    terminalViewState.value?.setTextSize(with(density) { newFontSizeSp.sp.toPx() }.roundToInt())
}

/** One pinch step: the size one sp larger ([direction] 1) or smaller (-1), kept in the settings. */
internal fun adjustFontSize(
    viewModel: TerminalViewModel,
    density: Density,
    terminalViewState: MutableState<TerminalView?>,
    direction: Float,
): Float {
    val newSize = (viewModel.fontSizeSp + direction).coerceIn(MIN_TERMINAL_FONT_SIZE_SP, MAX_TERMINAL_FONT_SIZE_SP)
    updateFontSize(viewModel, density, terminalViewState, newSize)
    viewModel.viewModelScope.launch(Dispatchers.IO) {
        Storage.appSettings.updateBundle { copy(terminalFontSizeSp = newSize.roundToInt()) }
    }
    return newSize
}

internal fun showFontSizeSnackbar(
    viewModel: TerminalViewModel,
    density: Density,
    terminalViewState: MutableState<TerminalView?>,
    sizeSp: Float,
) {
    AppRuntime.snackbar(R.string.terminal_font_size_snackbar, sizeSp.roundToInt())
}

/** Opens the shell if needed and, when [requestFocus], gives the view the keyboard. */
internal fun openShellSession(
    viewModel: TerminalViewModel,
    terminalViewState: MutableState<TerminalView?>,
    requestFocus: Boolean,
) {
    viewModel.autoConnectIfNeeded {
        if (requestFocus) requestTerminalFocus(terminalViewState)
    }
}

internal fun requestTerminalFocus(terminalViewState: MutableState<TerminalView?>) {
    val view = terminalViewState.value ?: return
    view.requestFocus()
    view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, 0)
}

/** The imported terminal font, or null (monospace) when there is none or it cannot be read. */
internal fun loadTerminalTypeface(context: Context): Typeface? {
    // The font that Settings imported (copyTerminalFontToPrivate), if any.
    val file = terminalFontFile(context).takeIf { it.exists() } ?: return null
    return runCatching { Typeface.createFromFile(file) }.getOrNull()
}
