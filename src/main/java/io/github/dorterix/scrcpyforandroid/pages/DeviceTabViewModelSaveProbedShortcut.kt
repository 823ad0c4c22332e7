/*
 * Saves a probed shortcut's host and port into the saved shortcuts, then logs the same
 * probe-success event as saveProbedEndpoint.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.flow.update

internal fun DeviceTabViewModel.saveProbedShortcut(shortcut: DeviceShortcut) {
    // Only the shortcut's host and port are passed on. None of its other properties are given to
    // the update.
    _savedShortcuts.update { shortcuts ->
        shortcuts.update(
            host = shortcut.host,
            connectPort = shortcut.port,
        )
    }
    EventLogger.logEvent(
        R.string.vm_quick_probe_success,
        shortcut.host,
        shortcut.port,
    )
}
