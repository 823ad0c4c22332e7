/*
 * Shows a snackbar for a download result: a completion notice on success, or a failure notice
 * carrying the error text.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

internal fun reportDownloadResult(result: Result<Unit>) {
    result
        .onSuccess {
            AppRuntime.snackbar(R.string.fm_snack_download_complete)
        }.onFailure { e ->
            val message = e.message ?: e.javaClass.simpleName
            AppRuntime.snackbar(R.string.fm_snack_download_failed, message)
        }
}
