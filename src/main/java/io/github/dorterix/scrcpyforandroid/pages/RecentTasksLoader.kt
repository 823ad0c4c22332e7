/*
 * Fetches recent tasks through scrcpy listings; any failure is logged as a warning, using the
 * exception's message or, when that is null, its class name.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.EventLogger

internal suspend fun DeviceTabViewModel.loadRecentTasks() {
    runCatching { scrcpy.listings.getRecentTasks(true) }
        .onFailure { t ->
            EventLogger.logEvent(
                R.string.vm_failed_recent_tasks_msg,
                t.message ?: t::class.java.simpleName,
                severity = Log.WARN,
                throwable = t,
            )
        }
}
