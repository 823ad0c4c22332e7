/*
 * Reports a folder-creation result with a snackbar and, on success, refreshes the current
 * directory.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

internal fun FileManagerViewModel.reportFolderCreated(result: Result<String>) {
    result
        .onSuccess {
            AppRuntime.snackbar(R.string.fm_snack_folder_created)
            // The current directory's cached listing is invalidated before the refresh flag is set
            // to true.
            invalidateCacheForCurrentDirectory()
            _isRefreshing.setValue(true)
        }.onFailure { e ->
            val message = e.message ?: e.javaClass.simpleName
            // Falls back to the exception class name when the exception carries no message.
            AppRuntime.snackbar(R.string.fm_snack_create_failed, message)
        }
}
