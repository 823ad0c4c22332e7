/*
 * Disconnects the given target through the model; a null target does nothing.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget

internal suspend fun disconnectCurrentTarget(
    target: ConnectionTarget?,
    model: DeviceTabViewModel,
) {
    if (target != null) {
        // The host is added to the blacklist before the disconnect call runs.
        model.sessionReconnectBlacklistHosts += target.host
        model.disconnectAdbConnection(target, "ADB disconnected")
    }
}
