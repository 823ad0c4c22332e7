/*
 * Resets device-tab UI state when a Compose DisposableEffect is disposed, by calling the three
 * supplied callbacks with fixed values.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

class DeviceTabResetDisposable(
    private val onPreviewGestureLockChanged: (Boolean) -> Unit,
    private val onCompactTopAppBarChanged: (Boolean) -> Unit,
    private val onTwoPaneSideActionChanged: (Boolean, Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onPreviewGestureLockChanged(false)
        onCompactTopAppBarChanged(false)
        // Unlike the other flags, the second one is reset to true.
        onTwoPaneSideActionChanged(false, true)
    }
}
