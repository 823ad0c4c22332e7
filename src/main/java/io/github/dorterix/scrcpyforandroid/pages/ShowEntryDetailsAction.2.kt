package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import io.github.dorterix.scrcpyforandroid.services.RemoteFileStat

/**
 * Applies stat and scan results to the model; a null optional result means that lookup is not
 * applied.
 */
internal class ShowEntryDetailsAction(
    private val model: FileManagerViewModel,
    private val statResult: Result<RemoteFileStat>,
    private val targetStatResult: Result<RemoteFileStat>?,
    private val snapshotResult: Result<DirectoryDownloadSnapshot>?,
    private val entry: RemoteFileEntry,
) {
    fun run() {
        // Loading ends whatever the results are.
        model._detailLoading.value = false
        if (statResult.isSuccess) {
            model._selectedStat.value = statResult.getOrThrow()
        }
        statResult.exceptionOrNull()?.let { error ->
            AppRuntime.snackbar(
                R.string.fm_snack_read_details_failed,
                error.message ?: error.javaClass.simpleName,
            )
            // Identity check: only clears the selection if this same entry is still selected,
            // leaving a newer selection alone.
            if (model._selectedEntry.value === entry) {
                model._selectedEntry.value = null
            }
        }
        // A failed target stat is ignored without a snackbar.
        if (targetStatResult != null && targetStatResult.isSuccess) {
            model._selectedTargetStat.value = targetStatResult.getOrThrow()
        }
        if (snapshotResult != null) {
            if (snapshotResult.isSuccess) {
                model._selectedSnapshot.value = snapshotResult.getOrThrow()
            }
            snapshotResult.exceptionOrNull()?.let { error ->
                AppRuntime.snackbar(
                    R.string.fm_snack_scan_failed,
                    error.message ?: error.javaClass.simpleName,
                )
            }
        }
    }
}
