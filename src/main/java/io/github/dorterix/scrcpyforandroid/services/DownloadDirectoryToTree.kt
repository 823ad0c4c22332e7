/*
 * Copies a snapshot of a remote directory tree into a folder the user granted through the Storage
 * Access Framework, creating a uniquely named subfolder and writing each file through the content
 * resolver. Unlike the public-downloads variant, this function returns nothing and any failure
 * propagates to the caller as an exception.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

internal suspend fun downloadDirectoryToTree(
    treeUri: Uri,
    snapshot: DirectoryDownloadSnapshot,
    context: Context,
) {
    NativeAdbService.ensureConnectionResponsive()
    // Turns the tree URI into a document URI for the tree's root, which is the parent passed to
    // the document-creation helper.
    val rootDocumentUri = DocumentsContract.buildDocumentUriUsingTree(
        treeUri,
        DocumentsContract.getTreeDocumentId(treeUri),
    )
    val directoryName =
        snapshot.remoteRootPath.substringAfterLast('/').ifBlank { "Scrcpy" }
    val targetRoot =
        FileManagerService.createUniqueDirectoryDocument(context, rootDocumentUri, directoryName)
    for (relativePath in snapshot.directories.sortedBy { it.length }) {
        FileManagerService.ensureTreeDirectory(context, targetRoot, relativePath)
    }
    for (relativePath in snapshot.files) {
        // For "a/b/c.txt" the parent is "a/b" and the name is "c.txt"; a top-level "c.txt" gets
        // the parent "", which is passed to ensureTreeDirectory unchanged.
        val parentPath = relativePath.substringBeforeLast('/', "")
        val fileName = relativePath.substringAfterLast('/')
        val parentUri = FileManagerService.ensureTreeDirectory(context, targetRoot, parentPath)
        val targetUri = FileManagerService.createUniqueDocument(
            context,
            parentUri,
            fileName,
            FileManagerService.guessMimeType(fileName),
        )
        context.contentResolver.openOutputStream(targetUri, "w").use { stream ->
            val output = requireNotNull(stream) {
                AppRuntime.stringResource(R.string.fm_exception_cannot_write_target)
            }
            NativeAdbService.pull(
                FileManagerService.joinRemotePath(snapshot.remoteRootPath, relativePath),
                output,
            )
        }
    }
}
