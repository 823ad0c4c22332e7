/*
 * Copies a file picked through a content Uri into a remote directory on the adb device and returns
 * the remote path it was written to. It checks the adb connection first, takes the file name from
 * the content resolver, joins it to the directory and streams the content with push.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import android.net.Uri

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

import java.io.IOException

suspend fun uploadFileAction(context: Context, uri: Uri, remoteDirectory: String): String {
    NativeAdbService.ensureConnectionResponsive()
    val displayName = FileManagerService.queryDisplayName(context.contentResolver, uri)
        ?: throw IOException(AppRuntime.stringResource(R.string.fm_exception_cannot_read_filename))
    val destinationPath = FileManagerService.joinRemotePath(remoteDirectory, displayName)
    // use closes the input stream even if push throws; a null stream fails through requireNotNull.
    context.contentResolver.openInputStream(uri).use { input ->
        requireNotNull(input) { AppRuntime.stringResource(R.string.fm_exception_cannot_read_selected_file) }
        NativeAdbService.push(input, destinationPath)
    }
    return destinationPath
}
