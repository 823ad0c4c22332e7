/*
 * Ends the ADB connection after a keep-alive failure, tagging the cause KeepAliveFailed with an
 * "ADB disconnected" note.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.DisconnectCause

internal suspend fun DeviceTabViewModel.disconnectOnKeepAliveFailure() {
    disconnectAdbConnection(
        cause = DisconnectCause.KeepAliveFailed,
        note = "ADB disconnected",
    )
}
