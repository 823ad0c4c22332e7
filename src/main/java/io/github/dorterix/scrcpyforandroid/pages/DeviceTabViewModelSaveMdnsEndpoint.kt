/*
 * Stores a host's connect port and mDNS port in the saved shortcuts, then logs the update.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.flow.update

internal fun DeviceTabViewModel.saveMdnsEndpoint(
    host: String,
    connectPort: Int,
    mdnsPort: Int,
) {
    // The state update can run its lambda more than once, so it must stay free of side effects.
    // For that reason the logging happens after it.
    _savedShortcuts.update { shortcuts ->
        shortcuts.update(
            host = host,
            connectPort = connectPort,
            mdnsPort = mdnsPort,
        )
    }
    EventLogger.logEvent(R.string.vm_mdns_updated, host, connectPort, mdnsPort)
}
