package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices

internal fun DeviceTabViewModel.syncSavedShortcuts(bundle: QuickDevices.Bundle) {
    // Rebuild shortcuts from the bundle's serialized list; the current value is replaced only on
    // change.
    val shortcuts = DeviceShortcuts.unmarshalFrom(bundle.quickDevicesList)
    // Compare by serialized form so equal content does not trigger an update.
    if (shortcuts.marshalToString() != _savedShortcuts.value.marshalToString()) {
        _savedShortcuts.value = shortcuts
    }
}
