package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

import java.io.FileOutputStream

/**
 * Any failure, from the connection check through the pull, is reported as false instead of being
 * thrown; a pull that fails deletes the file it began.
 */
internal suspend fun downloadFileToPublicDownloads(
    fileName: String,
    remotePath: String,
): Boolean = runCatching {
    NativeAdbService.ensureConnectionResponsive()
    val directory = PublicDirs.transferDirectory()
    FileManagerService.ensureDirectoryExists(directory)
    val target = FileManagerService.uniqueFile(directory, fileName)
    runCatching {
        FileOutputStream(target).use { output ->
            NativeAdbService.pull(remotePath, output)
        }
    }.onFailure { target.delete() }.getOrThrow()
}.isSuccess
