package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger

internal suspend fun DeviceTabViewModel.onPair(
    host: String,
    port: String,
    code: String,
) {
    val trimmedHost = host.trim()
    // A port that is not an integer after trimming returns without pairing, logging or showing a
    // snackbar.
    val portValue = port.trim().toIntOrNull() ?: return
    val trimmedCode = code.trim()
    val result = adbCoordinator.pair(trimmedHost, portValue, trimmedCode)
    // Success is logged at INFO and failure at ERROR, and the same message is then shown as a
    // snackbar.
    EventLogger.logEvent(
        if (result) R.string.vm_pairing_succeeded else R.string.vm_pairing_failed,
        severity = if (result) Log.INFO else Log.ERROR,
    )
    AppRuntime.snackbar(
        if (result) R.string.vm_pairing_succeeded else R.string.vm_pairing_failed
    )
}
