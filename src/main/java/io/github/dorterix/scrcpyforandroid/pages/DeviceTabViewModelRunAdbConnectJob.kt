/*
 * Runs an ADB connect action while publishing a connecting flag, and turns each failure into a log
 * entry. Cancellation is logged at INFO, argument errors at WARN with a snackbar, and other
 * exceptions at ERROR without one. Cleanup and onFinished run afterwards on every outcome.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogMessage
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import io.github.dorterix.scrcpyforandroid.services.render

import java.util.concurrent.CancellationException

internal suspend fun DeviceTabViewModel.runAdbConnectJob(
    onStarted: (() -> Unit)?,
    block: suspend () -> Unit,
    label: EventLogMessage,
    onFinished: (() -> Unit)?,
) {
    onStarted?.invoke()
    _adbConnecting.value = true
    try {
        block()
    } catch (e: CancellationException) {
        // CancellationException extends IllegalStateException, so its catch has to come before the
        // generic Exception one.
        EventLogger.logEvent(
            R.string.vm_label_cancelled,
            label,
            severity = Log.INFO
        )
    } catch (e: IllegalArgumentException) {
        // A null or blank message falls back to the class name, so IllegalArgumentException("")
        // gives "IllegalArgumentException".
        val detail = e.message?.takeUnless { it.isBlank() } ?: e.javaClass.simpleName
        EventLogger.logEvent(
            R.string.vm_label_param_error,
            label,
            detail,
            severity = Log.WARN,
            throwable = e
        )
        AppRuntime.snackbar(
            R.string.vm_label_param_error,
            label.render(AppRuntime.context),
            detail
        )
    } catch (e: Exception) {
        val detail = e.message?.takeUnless { it.isBlank() } ?: e.javaClass.simpleName
        EventLogger.logEvent(
            R.string.vm_label_failed,
            label,
            detail,
            severity = Log.ERROR,
            throwable = e
        )
    } finally {
        // This runs on every outcome, so the connecting flag and the stored job are cleared before
        // onFinished is called.
        _adbConnecting.value = false
        _adbConnectJob = null
        onFinished?.invoke()
    }
}
