/*
 * Acts on a stat of a link target: navigates there if it is a directory, otherwise shows a
 * not-a-directory snackbar; stat failures show a link-read error.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.RemoteFileStat

internal fun FileManagerViewModel.reportOpenEntryResult(
    result: Result<RemoteFileStat>,
    targetPath: String,
) {
    result
        .onSuccess { stat ->
            if (isDirectoryStat(stat)) {
                jumpToPath(targetPath)
            } else {
                AppRuntime.snackbar(R.string.fm_snack_not_dir)
            }
        }.onFailure { e ->
            val message = e.message ?: e.javaClass.simpleName
            // The message falls back to the exception's class name when the exception has none.
            AppRuntime.snackbar(R.string.fm_snack_link_read_failed, message)
        }
}
