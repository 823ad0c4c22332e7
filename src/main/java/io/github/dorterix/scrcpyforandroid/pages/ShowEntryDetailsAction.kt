/*
 * Writes an entry's detail lookups back into the file manager model. Built with a callback, invoke
 * forwards the entry on long click. Built with the model and results, run ends loading and stores
 * each successful result in the model's selected-detail flows. The main stat is required, while
 * the link-target stat and directory snapshot may be absent. A failed lookup leaves that flow's
 * earlier value in place.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import io.github.dorterix.scrcpyforandroid.services.RemoteFileStat

/**
 * Showing one entry's details: bound to the details callback it is the long-click handler; bound
 * to the model and the lookups' results, [run] applies them, a null optional result meaning that
 * lookup is not applied.
 */
internal class ShowEntryDetailsAction private constructor(
    private val entry: RemoteFileEntry,
    private val onShowEntryDetails: ((RemoteFileEntry) -> Unit)?,
    private val model: FileManagerViewModel?,
    private val statResult: Result<RemoteFileStat>?,
    private val targetStatResult: Result<RemoteFileStat>?,
    private val snapshotResult: Result<DirectoryDownloadSnapshot>?,
) : () -> Unit {
    constructor(onShowEntryDetails: (RemoteFileEntry) -> Unit, entry: RemoteFileEntry) :
        this(entry, onShowEntryDetails, null, null, null, null)

    constructor(
        model: FileManagerViewModel,
        statResult: Result<RemoteFileStat>,
        targetStatResult: Result<RemoteFileStat>?,
        snapshotResult: Result<DirectoryDownloadSnapshot>?,
        entry: RemoteFileEntry,
    ) : this(entry, null, model, statResult, targetStatResult, snapshotResult)

    override fun invoke() {
        onShowEntryDetails?.invoke(entry)
    }

    fun run() {
        // Callback-built instances have no model, so run returns here without touching anything.
        val model = model ?: return
        val statResult = statResult ?: return
        // Loading ends whether the stat succeeded or failed.
        model._detailLoading.value = false
        if (statResult.isSuccess) {
            model._selectedStat.value = statResult.getOrThrow()
        }
        // The snackbar falls back to the exception's simple class name when it has no message; a
        // bare IOException shows IOException.
        statResult.exceptionOrNull()?.let { error ->
            AppRuntime.snackbar(
                R.string.fm_snack_read_details_failed,
                error.message ?: error.javaClass.simpleName,
            )
            // This is an identity check: the selection is cleared only if it is still this exact
            // entry object, so a different selection made since then survives.
            if (model._selectedEntry.value === entry) {
                model._selectedEntry.value = null
            }
        }
        // A failed target stat is dropped silently, unlike the main stat and the snapshot, which
        // both report failures.
        if (targetStatResult != null && targetStatResult.isSuccess) {
            model._selectedTargetStat.value = targetStatResult.getOrThrow()
        }
        // A failed snapshot reports the scan error but, unlike a failed main stat, keeps the
        // selected entry.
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
