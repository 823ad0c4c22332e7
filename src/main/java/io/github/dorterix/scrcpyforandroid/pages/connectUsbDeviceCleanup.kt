/*
 * Closes the shared UsbAdbSession; any exception from disconnect reaches the caller.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal suspend fun connectUsbDeviceCleanup() {
    UsbAdbSession.disconnect()
}
