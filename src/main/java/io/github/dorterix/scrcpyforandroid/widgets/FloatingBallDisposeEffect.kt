/*
 * Saves the floating ball's offset when its Compose effect is disposed, and hands the write to a
 * separate coroutine scope.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FloatingBallDisposeEffect(
    private val taskScope: CoroutineScope,
    private val latestAppSettings: State<AppSettings.Bundle>,
    private val offsetXFraction: MutableFloatState,
    private val offsetYFraction: MutableFloatState,
) : DisposableEffectResult {
    override fun dispose() {
        // dispose cannot suspend, so the save is launched on taskScope, and it reads the state
        // values when that coroutine runs.
        taskScope.launch {
            saveFloatingBallOffset(
                latestAppSettings,
                offsetXFraction,
                offsetYFraction,
            )
        }
    }
}
