/*
 * Ends a Compose disposable effect by passing the surface held in shared state to
 * surfaceCleanupTask on a coroutine.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SurfaceDisposable(
    private val taskScope: CoroutineScope,
    private val currentSurface: MutableState<Surface?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The surface is read at dispose time, not at creation, and a null value launches nothing;
        // dispose returns without waiting for cleanup.
        currentSurface.value?.let { surface ->
            taskScope.launch {
                surfaceCleanupTask(surface)
            }
        }
    }
}
