/*
 * Clears FLAG_KEEP_SCREEN_ON from a window when a Compose DisposableEffect is disposed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

internal class ScreenKeepOnDisposer(
    private val window: Window?,
    private val shouldKeepScreenOn: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // Clears only when keep-on was requested, so a false value leaves a flag set elsewhere
        // untouched; a null window skips the call.
        if (shouldKeepScreenOn) {
            window?.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }
}
