/*
 * Saves one remote file or directory into public Downloads through FileManagerService and reports
 * the result in a snackbar. If the direct save returns false, the entry is stored in the view
 * model's _pendingTreeDownload, and a final check then shows a cannot-save message.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

internal class RequestDownloadAction(
    private val entry: RemoteFileEntry,
    private val snapshot: DirectoryDownloadSnapshot?,
    private val model: FileManagerViewModel,
) {
    suspend fun run() {
        if (!entry.isDirectory) {
            val saved = FileManagerService.downloadFileToPublicDownloads(
                remotePath = entry.fullPath,
                displayName = entry.name,
            )
            if (saved) {
                AppRuntime.snackbar(R.string.fm_snack_downloaded)
            } else {
                model._pendingTreeDownload.value = PendingTreeDownload.File(
                    sourceRawPath = entry.fullPath,
                    displayName = entry.name,
                )
            }
        } else {
            val directorySnapshot = snapshot
            // A directory whose snapshot is still null is not saved: the user sees a loading
            // message, and no pending state is written.
            if (directorySnapshot == null) {
                AppRuntime.snackbar(R.string.fm_snack_dir_loading)
                return
            }
            val saved = FileManagerService.downloadDirectoryToPublicDownloads(directorySnapshot)
            if (saved) {
                AppRuntime.snackbar(R.string.fm_snack_downloaded)
            } else {
                model._pendingTreeDownload.value = PendingTreeDownload.Directory(directorySnapshot)
            }
        }

        // This reads the shared pending state rather than the local result, so a value set before
        // this call also triggers the message.
        if (model._pendingTreeDownload.value != null) {
            AppRuntime.snackbar(R.string.fm_snack_cannot_save)
        }
    }
}
