package io.github.dorterix.scrcpyforandroid.nativecore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.core.content.ContextCompat

/** An attached USB device that offers ADB. */
data class UsbDeviceInfo(val device: UsbDevice)

/**
 * Reports the attached USB devices that offer ADB to [onDevicesChanged]: once when [startWatching]
 * is called, then at every attach or detach until [stopWatching].
 */
class UsbAdbDeviceWatcher(
    private val context: Context,
    private val onDevicesChanged: (List<UsbDeviceInfo>) -> Unit,
) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = report()
    }

    fun startWatching() {
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        report()
    }

    fun stopWatching() {
        runCatching { context.unregisterReceiver(receiver) }
    }

    private fun report() {
        val devices = (context.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values
        onDevicesChanged(devices.filter { it.adbInterface() != null }.map(::UsbDeviceInfo))
    }
}
