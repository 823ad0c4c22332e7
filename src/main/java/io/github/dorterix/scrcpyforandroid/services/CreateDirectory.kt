/*
 * Creates a folder on the connected device through the adb shell and returns its remote path,
 * after rejecting names that are blank once outer spaces and slashes are trimmed.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import java.io.IOException

internal suspend fun createDirectory(
    directoryName: String,
    parentDirectory: String,
): String {
    // For example " /docs/ " becomes "docs"; inner slashes stay, so "a/b" passes through whole.
    val normalizedName = directoryName.trim().trim('/')
    if (normalizedName.isBlank()) {
        throw IOException(AppRuntime.stringResource(R.string.fm_exception_folder_name_empty))
    }
    val path = FileManagerService.joinRemotePath(parentDirectory, normalizedName)
    NativeAdbService.ensureConnectionResponsive()
    NativeAdbService.shell("mkdir -p ${FileManagerService.quoteShellArg(path)}")
    return path
}
