/*
 * Suspending wrapper that disconnects the USB ADB session.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal suspend fun disconnectUsbAdbSession() {
    UsbAdbSession.disconnect()
}
