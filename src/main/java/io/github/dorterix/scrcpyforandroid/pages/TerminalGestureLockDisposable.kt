/*
 * Cleanup for a disposable effect: on dispose it releases the terminal gesture lock, then closes
 * the shell.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

internal class TerminalGestureLockDisposable(
    private val onTerminalGestureLockChanged: (Boolean) -> Unit,
    private val viewModel: TerminalViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        onTerminalGestureLockChanged(false)
        viewModel.closeShell()
    }
}
