/*
 * Detaches the given listener via NativeCoreFacade.removeVideoFpsListener when the Compose effect
 * that holds this result is disposed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

internal class RemoveFpsListenerOnDispose(
    private val listener: (Int) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        NativeCoreFacade.removeVideoFpsListener(listener)
    }
}
