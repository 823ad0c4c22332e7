package io.github.dorterix.scrcpyforandroid.storage

import java.io.Serializable

/** The quick devices of the Devices tab, as the JSON that DeviceShortcuts marshals. */
class QuickDevices : BundleStore<QuickDevices.Bundle>("quick_devices", { Bundle() }) {
    data class Bundle(
        val quickDevicesList: String = "[]",
    ) : Serializable
}
