package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot

/**
 * A download waiting for a folder (document tree) the user picks: either one remote file or a
 * directory snapshot.
 */
sealed interface PendingTreeDownload {
    data class File(val sourceRawPath: String, val displayName: String) : PendingTreeDownload
    data class Directory(val snapshot: DirectoryDownloadSnapshot) : PendingTreeDownload
}
