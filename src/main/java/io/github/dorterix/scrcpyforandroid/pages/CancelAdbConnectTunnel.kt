/*
 * Cancels the ADB connect tunnel by handing off to UsbAdbSession.abortCurrentTunnel.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal fun cancelAdbConnectTunnel() {
    UsbAdbSession.abortCurrentTunnel()
}
