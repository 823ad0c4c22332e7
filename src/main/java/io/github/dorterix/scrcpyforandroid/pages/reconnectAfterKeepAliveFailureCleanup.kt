/*
 * Ends the shared UsbAdbSession; exceptions from disconnect are not caught here.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal suspend fun reconnectAfterKeepAliveFailureCleanup() {
    UsbAdbSession.disconnect()
}
