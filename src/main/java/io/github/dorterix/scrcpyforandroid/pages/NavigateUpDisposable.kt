/*
 * Effect cleanup that marks up-navigation as unavailable and, when a setter was given, clears the
 * registered up action.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

class NavigateUpDisposable(
    private val onCanNavigateUpChange: (Boolean) -> Unit,
    private val onNavigateUpActionChange: (((() -> Boolean)?) -> Unit)?,
) : DisposableEffectResult {
    override fun dispose() {
        onCanNavigateUpChange(false)
        onNavigateUpActionChange?.invoke(null)
    }
}
