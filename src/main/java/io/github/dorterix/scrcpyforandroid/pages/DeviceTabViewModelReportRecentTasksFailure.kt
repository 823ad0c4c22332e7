/*
 * Shows a snackbar built from the recent-tasks failure message resource and the given detail.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

internal fun reportRecentTasksFailure(detail: String) {
    AppRuntime.snackbar(R.string.vm_failed_recent_tasks_msg, detail)
}
