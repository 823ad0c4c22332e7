/*
 * Marshals the shortcuts to a string and writes it into _qdBundle's quickDevicesList only when the
 * text changed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import kotlinx.coroutines.flow.update

internal fun DeviceTabViewModel.syncQuickDevicesList(shortcuts: DeviceShortcuts) {
    val marshaled = shortcuts.marshalToString()
    if (marshaled != _qdBundle.value.quickDevicesList) {
        // update copies from the latest bundle value, so the bundle's other fields keep their
        // current values.
        _qdBundle.update { it.copy(quickDevicesList = marshaled) }
    }
}
