/*
 * Handles a failed keepalive reconnect by starting another reconnect attempt in viewModelScope,
 * then logging the error with its throwable at ERROR level and showing a snackbar with the same
 * message.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.launch

internal fun DeviceTabViewModel.onKeepAliveReconnectFailed(t: Throwable) {
    // launch does not wait for the retry, so the logging and snackbar below never block on it.
    viewModelScope.launch {
        reconnectAfterKeepAliveFailure()
    }
    EventLogger.logEvent(
        R.string.vm_auto_reconnect_failed,
        severity = Log.ERROR,
        throwable = t,
    )
    AppRuntime.snackbar(R.string.vm_auto_reconnect_failed)
}
