package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.DirectorySnapshotSession
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gathers the stat of the entry, the stat of its link target (if any) and,
 * for directories, a snapshot of their contents, then hands them to the main thread.
 */
suspend fun loadEntryDetails(
    entry: RemoteFileEntry,
    model: FileManagerViewModel,
) {
    // Each lookup is wrapped in runCatching, so one failing stat cannot stop the others; failures
    // reach applyEntryDetails as Result values.
    val fullStat = runCatching { FileManagerService.stat(entry.fullPath) }
    val followedTarget = resolveLinkTarget(entry)
    // Null when there is no link target, unlike a failed stat.
    val followedStat = followedTarget?.let {
        runCatching { FileManagerService.stat(it) }
    }
    val directorySnapshot = entry.takeIf { it.isDirectory }?.let { directoryEntry ->
        runCatching {
            // The session is kept on the view model so it can be reused or closed later.
            DirectorySnapshotSession.open().also { session ->
                model.activeSnapshotSession = session
            }.load(directoryEntry.fullPath)
        }
    }
    // Only the hand-off switches to the main thread; the remote calls above stay on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        applyEntryDetails(
            model = model,
            fullStat = fullStat,
            followedStat = followedStat,
            directorySnapshot = directorySnapshot,
            entry = entry,
        )
    }
}
