/*
 * Stops scrcpy, disconnects the native and USB ADB paths, and then disconnects the ADB connection
 * as a user-caused disconnect.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.DisconnectCause
import io.github.dorterix.scrcpyforandroid.services.EventLogger

internal suspend fun releaseAllConnections(
    scrcpy: Scrcpy,
    services: DeviceConnectionServices
): Result<Unit> {
    // Failures in these three steps are swallowed, so each later step still runs.
    runCatching { scrcpy.stop() }
    runCatching { NativeAdbService.disconnect() }
    runCatching { UsbAdbSession.disconnect() }
    // Only this final step's failure reaches the returned Result, and that includes a failure from
    // logging.
    return runCatching {
        services.connectionController.disconnectAdbConnection(
            cause = DisconnectCause.User,
            message = "Disconnected"
        )
        EventLogger.logEvent("App exit: connections released")
    }
}
