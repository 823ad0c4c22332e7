/*
 * Puts back an activity's requested orientation, captured beforehand, when a Compose
 * DisposableEffect is disposed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

internal class OrientationRestorer(
    private val activity: Activity?,
    private val initialOrientation: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null activity, dispose does nothing.
        activity?.requestedOrientation = initialOrientation
    }
}
