/*
 * Cleans up after a preview card leaves composition by reporting touch as inactive, removing its
 * lifecycle observer and releasing the shared video output target.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PreviewCardDisposable(
    private val onTouchActiveChanged: (Boolean) -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        onTouchActiveChanged(false)
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The target is reset only if it still points at the preview, so a target another view has
        // since claimed is left alone.
        if (VideoOutputTargetState.current.value == VideoOutputTarget.PREVIEW) {
            VideoOutputTargetState.set(VideoOutputTarget.NONE)
        }
    }
}
