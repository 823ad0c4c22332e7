/*
 * Disposal callback for a Compose DisposableEffect that reports the video bounds as null through
 * the given callback when the effect is disposed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

class VideoBoundsDisposableEffect(
    private val onVideoBoundsInWindowChanged: (android.graphics.Rect?) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onVideoBoundsInWindowChanged(null)
    }
}
