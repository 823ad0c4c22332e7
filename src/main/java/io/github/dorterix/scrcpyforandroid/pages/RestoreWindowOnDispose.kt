/*
 * When the owning Compose effect is disposed, shows the system bars again and makes the window's
 * decor fit system windows.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class RestoreWindowOnDispose(
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity or window makes dispose do nothing.
        activity?.window?.let {
            WindowInsetsControllerCompat(it, it.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
            WindowCompat.setDecorFitsSystemWindows(it, true)
        }
    }
}
