package io.github.dorterix.scrcpyforandroid.nativecore

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The interface adbd offers on USB: vendor class, subclass 0x42, protocol 1. */
internal fun UsbDevice.adbInterface(): UsbInterface? = (0 until interfaceCount).map(::getInterface).firstOrNull {
    it.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC && it.interfaceSubclass == 0x42 && it.interfaceProtocol == 1
}

/**
 * The ADB tunnel to one USB device through Android's USB host API: the device's ADB interface
 * claimed, its two bulk endpoints as byte streams that carry the ADB wire protocol.
 */
object UsbAdbSession {
    private class Tunnel(val connection: UsbDeviceConnection, val usbInterface: UsbInterface)

    @Volatile
    private var tunnel: Tunnel? = null

    /** Opens the tunnel to [device] (the app needs the user's permission for it), closing any earlier one. */
    suspend fun openTunnel(context: Context, device: UsbDevice): Pair<InputStream, OutputStream> =
        withContext(Dispatchers.IO) {
            closeTunnel()
            val manager = (context.getSystemService(Context.USB_SERVICE) as UsbManager)
            if (!manager.hasPermission(device)) throw IOException("No permission for USB device ${device.deviceName}")
            val usbInterface = device.adbInterface() ?: throw IOException("${device.deviceName} offers no ADB interface")
            val endpoints = (0 until usbInterface.endpointCount).map(usbInterface::getEndpoint)
                .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
            val input = endpoints.first { it.direction == UsbConstants.USB_DIR_IN }
            val output = endpoints.first { it.direction == UsbConstants.USB_DIR_OUT }
            val connection = manager.openDevice(device) ?: throw IOException("Cannot open ${device.deviceName}")
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close()
                throw IOException("Cannot claim the ADB interface of ${device.deviceName}")
            }
            tunnel = Tunnel(connection, usbInterface)
            BulkInput(connection, input) to BulkOutput(connection, output)
        }

    /** Closes the current tunnel at once, so a connect blocked on it fails. */
    fun abortCurrentTunnel() = closeTunnel()

    /** Ends the USB session: releases the interface and closes the device. */
    suspend fun disconnect() = withContext(Dispatchers.IO) { closeTunnel() }

    @Synchronized
    private fun closeTunnel() {
        tunnel?.run {
            connection.releaseInterface(usbInterface)
            connection.close()
        }
        tunnel = null
    }
}

/** Reads of a bulk IN endpoint; a failed transfer (a closed device) ends the stream. */
private class BulkInput(private val connection: UsbDeviceConnection, private val endpoint: UsbEndpoint) : InputStream() {
    private val buffer = ByteArray(16 * 1024)
    private var start = 0
    private var end = 0

    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (start == end) {
            val count = connection.bulkTransfer(endpoint, buffer, buffer.size, 0)
            if (count < 0) return -1
            start = 0
            end = count
        }
        val count = minOf(len, end - start)
        buffer.copyInto(b, off, start, start + count)
        start += count
        return count
    }
}

/** Writes to a bulk OUT endpoint. */
private class BulkOutput(private val connection: UsbDeviceConnection, private val endpoint: UsbEndpoint) : OutputStream() {
    override fun write(b: Int) = write(byteArrayOf(b.toByte()))

    override fun write(b: ByteArray, off: Int, len: Int) {
        var done = 0
        while (done < len) {
            val count = connection.bulkTransfer(endpoint, b, off + done, len - done, 0)
            if (count < 0) throw IOException("USB transfer failed")
            done += count
        }
    }
}
