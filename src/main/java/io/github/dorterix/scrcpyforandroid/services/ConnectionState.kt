package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.UsbDeviceInfo
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.util.UUID

/** Why an ADB connection ended. */
enum class DisconnectCause {
    User,
    KeepAliveFailed,
}

/** The Devices tab's ADB connection: the device it reaches, and what the status card shows of it. */
data class DeviceAdbSessionState(
    val isConnected: Boolean = false,
    val statusLine: String = "",
    val currentTarget: ConnectionTarget? = null,
    val connectedDeviceLabel: String? = null,
    val connectedScrcpyProfileId: String = "global",
    val lastDisconnectCause: DisconnectCause? = null,
    /** The USB device the connection runs over; null over TCP. */
    val usbDevice: UsbDeviceInfo? = null,
)

/** The ADB connection and the mirroring session running on it, if any. */
data class ConnectionState(
    val adbSession: DeviceAdbSessionState = DeviceAdbSessionState(),
    val scrcpySession: Scrcpy.Session.SessionInfo? = null,
) {
    val isConnected: Boolean get() = adbSession.isConnected
}

/**
 * The quick devices with [host]:[port] added at the end with a blank name (shown as its address),
 * unless an entry has that address already.
 */
fun upsertQuickDevice(shortcuts: DeviceShortcuts, host: String, port: Int): DeviceShortcuts =
    if (shortcuts.any { it.host == host && it.port == port }) {
        shortcuts
    } else {
        DeviceShortcuts(shortcuts + DeviceShortcut(id = UUID.randomUUID().toString(), host = host, port = port))
    }

/**
 * Adds [host]:[port] to [quickDevices] as above and stores the list. A connect attempt passes its
 * result as [ok]; the address is kept either way, so a device that is off now can be tried again.
 */
suspend fun upsertQuickDevice(context: Context, quickDevices: SnapshotStateList<DeviceShortcut>, host: String, port: Int, ok: Boolean) {
    val shortcuts = upsertQuickDevice(DeviceShortcuts(quickDevices.toList()), host, port)
    if (shortcuts.size == quickDevices.size) return
    quickDevices.add(shortcuts.last())
    Storage.quickDevices.updateBundle { copy(quickDevicesList = shortcuts.marshalToString()) }
}
