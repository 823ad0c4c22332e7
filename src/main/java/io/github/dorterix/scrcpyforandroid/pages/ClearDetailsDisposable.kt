/*
 * Compose effect cleanup that clears the view model's details when the effect is disposed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

class ClearDetailsDisposable(
    private val viewModel: FileManagerViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.clearDetails()
    }
}
