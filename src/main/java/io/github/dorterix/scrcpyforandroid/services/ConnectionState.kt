package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import java.util.UUID

/** Why an ADB connection ended. */
enum class DisconnectCause {
    User,
    KeepAliveFailed,
}

/** The Devices tab's ADB connection: the device it reaches, and what the status card shows of it. */
data class DeviceAdbSessionState(
    val isConnected: Boolean = false,
    /** Connected from the quick devices list rather than by typing host:port. */
    val isQuickConnected: Boolean = false,
    val statusLine: String = "",
    val currentTarget: ConnectionTarget? = null,
    val connectedDeviceLabel: String? = null,
    val connectedScrcpyProfileId: String = "global",
    val lastDisconnectCause: DisconnectCause? = null,
)

/** The ADB connection and the mirroring session running on it, if any. */
data class ConnectionState(
    val adbSession: DeviceAdbSessionState = DeviceAdbSessionState(),
    val scrcpySession: Scrcpy.Session.SessionInfo? = null,
) {
    val isConnected: Boolean get() = adbSession.isConnected
}

/** The quick devices with [host]:[port] added at the end, unless an entry has that address already. */
fun upsertQuickDevice(shortcuts: DeviceShortcuts, host: String, port: Int): DeviceShortcuts =
    if (shortcuts.any { it.host == host && it.port == port }) {
        shortcuts
    } else {
        DeviceShortcuts(shortcuts + DeviceShortcut(id = UUID.randomUUID().toString(), host = host, port = port))
    }
