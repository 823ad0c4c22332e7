/*
 * Disposal callback for a Compose DisposableEffect that cancels the resize debouncer when the
 * effect leaves composition.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import io.github.dorterix.scrcpyforandroid.util.Debouncer

class ResizeDebouncerDisposableEffect(
    private val resizeDebouncer: Debouncer,
) : DisposableEffectResult {
    override fun dispose() {
        resizeDebouncer.cancel()
    }
}
