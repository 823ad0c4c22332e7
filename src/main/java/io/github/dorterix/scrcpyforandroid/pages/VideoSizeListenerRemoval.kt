/*
 * When its Compose effect is disposed, removes the listener it was built with from
 * NativeCoreFacade's video-size listeners.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

internal class VideoSizeListenerRemoval(
    private val listener: (width: Int, height: Int) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        NativeCoreFacade.removeVideoSizeListener(listener)
    }
}
