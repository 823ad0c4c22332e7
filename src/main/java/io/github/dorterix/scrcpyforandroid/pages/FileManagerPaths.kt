/*
 * Path and listing helpers for the file manager: absolute link targets, normalised display paths,
 * the chain of ancestors behind the breadcrumbs, and a sort that puts folders first. Two entry
 * points pass work on. Entry details go to ShowEntryDetailsAction. A pending tree download is
 * removed from the view model before the matching FileManagerService download runs.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import io.github.dorterix.scrcpyforandroid.services.RemoteFileStat

/** A link's target as an absolute path; null for an entry that is no link or has no target. */
internal fun resolveLinkTarget(entry: RemoteFileEntry): String? {
    // takeIf treats a blank target, or a target on an entry that is not a link, as absent, so both
    // return null.
    val target = entry.linkTarget?.takeIf { entry.isLink && it.isNotBlank() } ?: return null
    if (target.startsWith("/")) return target
    // A relative target is joined onto the entry's folder: "/sdcard/x" gives the folder "/sdcard",
    // while "/x" gives "", which ifEmpty turns back into "/".
    return FileManagerService.joinRemotePath(entry.fullPath.substringBeforeLast('/').ifEmpty { "/" }, target)
}

/** Repeated and trailing slashes dropped; "" becomes "/". */
internal fun normalizeDisplayPath(path: String): String =
    "/" + path.split('/').filter { it.isNotEmpty() }.joinToString("/")

/** "/a/b" gives "/", "/a", "/a/b". */
internal fun buildPathStack(path: String): List<String> =
    normalizeDisplayPath(path).split('/').filter { it.isNotEmpty() }
        .runningFold("/") { parent, name -> FileManagerService.joinRemotePath(parent, name) }

/**
 * Bundles the stat results into ShowEntryDetailsAction and runs it; the follow-up and snapshot
 * results may be null when they were not fetched.
 */
internal fun applyEntryDetails(
    model: FileManagerViewModel,
    fullStat: Result<RemoteFileStat>,
    followedStat: Result<RemoteFileStat>?,
    directorySnapshot: Result<DirectoryDownloadSnapshot>?,
    entry: RemoteFileEntry,
) = ShowEntryDetailsAction(model, fullStat, followedStat, directorySnapshot, entry).run()

/** Folders first, then by [field]; [descending] reverses the order within each group. */
internal fun sortEntries(
    list: List<RemoteFileEntry>,
    field: FileManagerSortField,
    descending: Boolean,
): List<RemoteFileEntry> {
    // Every key other than name falls back to the lowercase name, so entries with equal sizes,
    // times or extensions still come out in alphabetical order.
    val byField: Comparator<RemoteFileEntry> = when (field) {
        FileManagerSortField.NAME -> compareBy { it.name.lowercase() }
        FileManagerSortField.SIZE -> compareBy<RemoteFileEntry> { it.sizeBytes }.thenBy { it.name.lowercase() }
        // A missing time sorts as 0, ahead of every dated entry when ascending.
        FileManagerSortField.TIME -> compareBy<RemoteFileEntry> { it.modifiedEpochSeconds ?: 0L }.thenBy { it.name.lowercase() }
        // A name without a dot takes the default "" as its extension, which sorts before any real
        // extension; "a.TXT" and "b.txt" tie here and fall back to name order.
        FileManagerSortField.EXTENSION -> compareBy<RemoteFileEntry> { it.name.substringAfterLast('.', "").lowercase() }
            .thenBy { it.name.lowercase() }
    }
    // Only byField is reversed, so descending also reverses the name tie-break: two 4-byte files
    // "a" and "b" come out as "b", "a".
    return list.sortedWith(compareByDescending<RemoteFileEntry> { it.isDirectory }.then(if (descending) byField.reversed() else byField))
}

/** Saves the pending download into the picked tree and clears it. */
internal suspend fun FileManagerViewModel.startDownloadToTree(
    context: Context,
    treeUri: Uri,
    request: PendingTreeDownload,
) {
    // The request is cleared before the download starts, so a download that throws cannot leave it
    // pending.
    _pendingTreeDownload.value = null
    when (request) {
        is PendingTreeDownload.File ->
            FileManagerService.downloadFileToTree(context, treeUri, request.sourceRawPath, request.displayName)
        is PendingTreeDownload.Directory ->
            FileManagerService.downloadDirectoryToTree(context, treeUri, request.snapshot)
    }
}
