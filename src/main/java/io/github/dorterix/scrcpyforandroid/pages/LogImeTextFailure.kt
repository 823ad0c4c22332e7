/*
 * Logs a failed IME text input to the event log as a warning, then shows a snackbar chosen by
 * whether paste was used.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger

internal fun logImeTextFailure(e: Throwable, usedPaste: Boolean) {
    // Uses the exception's class name when it has no message.
    val reason = e.message ?: e.javaClass.simpleName
    EventLogger.logEvent(
        R.string.vm_ime_text_failed,
        reason,
        severity = Log.WARN,
        throwable = e,
    )
    if (usedPaste) {
        AppRuntime.snackbar(R.string.fullscreen_paste_non_ascii)
    } else {
        AppRuntime.snackbar(R.string.fullscreen_text_input_failed)
    }
}
