/*
 * Stops the USB ADB device watcher when the owning Compose effect is disposed, so watching ends
 * when that effect leaves composition.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbDeviceWatcher

class UsbWatcherDisposable(
    private val usbWatcher: UsbAdbDeviceWatcher,
) : DisposableEffectResult {
    override fun dispose() {
        usbWatcher.stopWatching()
    }
}
