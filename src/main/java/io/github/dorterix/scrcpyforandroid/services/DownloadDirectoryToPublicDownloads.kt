/*
 * Copies a snapshot of a remote directory tree into a new, uniquely named folder under the public
 * transfer directory and reports the outcome as a Boolean. Any exception while connecting,
 * creating folders or pulling files makes the result false.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import java.io.File

internal suspend fun downloadDirectoryToPublicDownloads(
    snapshot: DirectoryDownloadSnapshot,
): Boolean = runCatching {
    NativeAdbService.ensureConnectionResponsive()
    val directoryName =
        snapshot.remoteRootPath.substringAfterLast('/').ifBlank { "Scrcpy" }
    val rootDirectory = PublicDirs.transferDirectory().also(FileManagerService::ensureDirectoryExists)
    val targetDirectory = FileManagerService.uniqueDirectory(rootDirectory, directoryName)
        .also(FileManagerService::ensureDirectoryExists)
    // A parent path is always shorter than its descendants, so sorting by length visits parents
    // before children.
    for (relativePath in snapshot.directories.sortedBy { it.length }) {
        FileManagerService.ensureDirectoryExists(File(targetDirectory, relativePath))
    }
    for (relativePath in snapshot.files) {
        val target = File(targetDirectory, relativePath)
        FileManagerService.ensureDirectoryExists(target.parentFile)
        target.outputStream().use { output ->
            NativeAdbService.pull(FileManagerService.joinRemotePath(snapshot.remoteRootPath, relativePath), output)
        }
    }
    Unit
}.isSuccess
