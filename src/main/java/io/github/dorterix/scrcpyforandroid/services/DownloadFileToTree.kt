/*
 * Pulls a file from the connected device over ADB into a new document under a user-granted
 * document tree, throwing on any failure instead of returning a status.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

internal suspend fun downloadFileToTree(
    context: Context,
    treeUri: Uri,
    remotePath: String,
    fileName: String,
) {
    NativeAdbService.ensureConnectionResponsive()
    // The tree URI is not itself a document, so the tree's root document URI is built from it as
    // the parent for the new child.
    val parentUri = DocumentsContract.buildDocumentUriUsingTree(
        treeUri,
        DocumentsContract.getTreeDocumentId(treeUri),
    )
    val targetUri = FileManagerService.createUniqueDocument(
        context,
        parentUri,
        fileName,
        FileManagerService.guessMimeType(fileName),
    )
    val output = context.contentResolver.openOutputStream(targetUri, "w")
        ?: throw IllegalArgumentException(
            AppRuntime.stringResource(R.string.fm_exception_cannot_write_target)
        )
    output.use { stream ->
        NativeAdbService.pull(remotePath, stream)
    }
}
