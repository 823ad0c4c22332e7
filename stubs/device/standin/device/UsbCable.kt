// Stand-in for the USB cable between the app and the stand-in device, under Robolectric: the UsbDevice
// Android reports for the device (ADB's interface: class 255, subclass 66, protocol 1, one bulk IN and
// one bulk OUT endpoint), and a shadow of UsbDeviceConnection whose bulk transfers reach the device,
// which serves them as it serves a TCP connection. Robolectric's own ShadowUsbDeviceConnection writes
// every bulk transfer, IN ones too, to one pipe of outgoing data, so it cannot carry the device's answers;
// a test that uses the cable registers this shadow with @Config(shadows = [ShadowUsbCable::class]).
package standin.device

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.os.Parcelable
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Plugs [device] into the app's USB host: returns the UsbDevice that stands for it. */
fun plugUsbCable(device: StandInDevice): UsbDevice {
    ShadowUsbCable.device = device
    val endpoints = arrayOf<Parcelable>(
        UsbEndpoint(UsbConstants.USB_DIR_IN or 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
        UsbEndpoint(UsbConstants.USB_DIR_OUT or 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
    )
    val adb = UsbInterface(0, 0, "ADB Interface", UsbConstants.USB_CLASS_VENDOR_SPEC, 66, 1).apply { setEndpoints(endpoints) }
    val configuration = UsbConfiguration(1, "adb", 0x80, 250).apply { setInterfaces(arrayOf<Parcelable>(adb)) }
    return UsbDevice.Builder(
        "/dev/bus/usb/001/002", 0x18d1, 0x4ee7, 0, 0, 0, "StandIn", "StandIn", "1.0",
        arrayOf(configuration), "standin", false, false, false, false, false,
    ).build(IUsbSerialReader.Default())
}

/** A connection to the plugged-in device: claiming the interface starts its ADB connection. */
@Implements(UsbDeviceConnection::class)
class ShadowUsbCable {
    private var toDevice: OutputStream? = null
    private var fromDevice: InputStream? = null

    @Implementation
    fun claimInterface(usbInterface: UsbInterface, force: Boolean): Boolean {
        val hostToDevice = Pipe.open()
        val deviceToHost = Pipe.open()
        toDevice = Channels.newOutputStream(hostToDevice.sink())
        fromDevice = Channels.newInputStream(deviceToHost.source())
        thread(isDaemon = true, name = "standin-usb") {
            device?.serve(Channels.newInputStream(hostToDevice.source()), Channels.newOutputStream(deviceToHost.sink()))
            hostToDevice.source().close()
            deviceToHost.sink().close()
        }
        return true
    }

    /** IN reads what the device sent (blocking, -1 once the cable is gone); OUT writes to the device. */
    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int = runCatching {
        if (endpoint.direction == UsbConstants.USB_DIR_IN) {
            fromDevice!!.read(buffer, offset, length)
        } else {
            toDevice!!.write(buffer, offset, length)
            length
        }
    }.getOrDefault(-1)

    @Implementation
    fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    @Implementation
    fun releaseInterface(usbInterface: UsbInterface): Boolean {
        close()
        return true
    }

    @Implementation
    fun close() {
        toDevice?.close()
        fromDevice?.close()
    }

    companion object {
        /** The stand-in device at the cable's far end. */
        @Volatile
        var device: StandInDevice? = null
    }
}
