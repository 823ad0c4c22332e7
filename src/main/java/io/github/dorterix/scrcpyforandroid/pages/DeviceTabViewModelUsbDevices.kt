package io.github.dorterix.scrcpyforandroid.pages

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.nativecore.UsbDeviceInfo
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val ACTION_USB_PERMISSION = "io.github.dorterix.scrcpyforandroid.USB_PERMISSION"

/** The name shown for a USB device: its product name, else its device path. */
internal val UsbDeviceInfo.label: String get() = device.productName ?: device.deviceName

/**
 * The USB watcher's report: a new device is announced, and asked for when the app may not use it
 * yet; a device gone is announced too, and the session over it ends.
 */
internal fun DeviceTabViewModel.onUsbDevicesChanged(devices: List<UsbDeviceInfo>) {
    val known = usbDevices.value
    usbDevices.value = devices
    val manager = AppRuntime.context.getSystemService(Context.USB_SERVICE) as UsbManager
    (devices - known.toSet()).forEach { info ->
        EventLogger.logEvent(R.string.usb_device_detected, info.label)
        AppRuntime.snackbar(R.string.usb_device_detected, info.label)
        if (!manager.hasPermission(info.device)) {
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(AppRuntime.context.packageName)
            manager.requestPermission(info.device, PendingIntent.getBroadcast(AppRuntime.context, 0, intent, PendingIntent.FLAG_MUTABLE))
            AppRuntime.snackbar(R.string.usb_permission_request_hint)
        }
    }
    (known - devices.toSet()).forEach { info ->
        val note = AppRuntime.stringResource(R.string.usb_device_disconnected, info.label)
        AppRuntime.snackbar(R.string.usb_device_disconnected, info.label)
        if (connectionState.value.adbSession.usbDevice != info) {
            EventLogger.logEvent(note)
        } else {
            // Its session ends; the note goes to the status line and the log.
            viewModelScope.launch {
                disconnectAdbConnection(note = note)
                disconnectUsbAdbSession()
            }
        }
    }
}

/**
 * Connects to [info] over its USB tunnel as the one ADB job, with the app's ADB client; the connected
 * device is dropped first. A device that does not answer within ADB_CONNECT_TIMEOUT_MS is given up.
 */
internal fun DeviceTabViewModel.connectUsbDevice(info: UsbDeviceInfo) = connect {
    connectionState.value.adbSession.currentTarget?.let { disconnectCurrentTarget(it, this) }
    var noResponse = false
    val watchdog = viewModelScope.launch {
        delay(ADB_CONNECT_TIMEOUT_MS)
        noResponse = true
        cancelAdbConnectTunnel()
    }
    val result = runCatching {
        val (input, output) = openUsbTunnel(AppRuntime.context, info)
        NativeAdbService.connect(input, output)
    }
    watchdog.cancel()
    val label = info.label
    result.onFailure { t ->
        connectUsbDeviceCleanup()
        if (noResponse) {
            EventLogger.logEvent(R.string.usb_connection_no_response, severity = Log.ERROR)
            AppRuntime.snackbar(R.string.usb_connection_no_response)
        } else {
            val detail = t.message ?: t.javaClass.simpleName
            EventLogger.logEvent(R.string.vm_adb_connection_failed, label, detail, severity = Log.ERROR, throwable = t)
            AppRuntime.snackbar(R.string.vm_adb_connection_failed, label, detail)
        }
        return@connect
    }
    connectionController.updateAdbSession {
        it.copy(
            isConnected = true,
            statusLine = AppRuntime.stringResource(R.string.vm_adb_connected, label),
            connectedDeviceLabel = label,
            lastDisconnectCause = null,
            usbDevice = info,
        )
    }
    EventLogger.logEvent(R.string.vm_adb_connected_detail, label, AppRuntime.stringResource(R.string.usb_connection))
    AppRuntime.snackbar(R.string.vm_adb_connected, label)
}

/** The connected USB device's tap: ends the session over it, then its tunnel. */
internal fun DeviceTabViewModel.disconnectUsbDevice() = viewModelScope.launch {
    val label = connectionState.value.adbSession.connectedDeviceLabel
    disconnectAdbConnection(note = AppRuntime.stringResource(R.string.vm_adb_disconnected_device, label))
    disconnectUsbDeviceCleanup()
    AppRuntime.snackbar(R.string.vm_adb_disconnected_device, label)
}
