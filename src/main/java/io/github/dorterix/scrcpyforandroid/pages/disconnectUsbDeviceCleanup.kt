/*
 * Closes the shared UsbAdbSession; a failure in disconnect propagates upward.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal suspend fun disconnectUsbDeviceCleanup() {
    UsbAdbSession.disconnect()
}
