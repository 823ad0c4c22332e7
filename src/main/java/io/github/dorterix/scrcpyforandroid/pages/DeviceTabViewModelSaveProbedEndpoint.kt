/*
 * Stores a successfully probed host and connect port in the saved shortcuts, then logs the probe
 * success.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.flow.update

internal fun DeviceTabViewModel.saveProbedEndpoint(
    host: String,
    port: Int,
    shortcut: DeviceShortcut?,
) {
    // Unlike saveMdnsEndpoint, this call passes no mdnsPort argument. Only host and connectPort
    // are given.
    _savedShortcuts.update { shortcuts ->
        shortcuts.update(
            host = host,
            connectPort = port,
        )
    }
    EventLogger.logEvent(R.string.vm_quick_probe_success, host, port)
}
