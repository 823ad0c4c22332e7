/*
 * Removes the DisplayRotationListener from the DisplayManager when the owning Compose effect is
 * disposed, so rotation updates stop reaching it.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.hardware.display.DisplayManager
import androidx.compose.runtime.DisposableEffectResult

internal class UnregisterDisplayListenerOnDispose(
    private val displayManager: DisplayManager,
    private val listener: DisplayRotationListener,
) : DisposableEffectResult {
    override fun dispose() {
        displayManager.unregisterDisplayListener(listener)
    }
}
