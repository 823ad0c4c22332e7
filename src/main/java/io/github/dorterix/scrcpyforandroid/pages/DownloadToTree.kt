/*
 * Takes persistent access to a picked document tree, starts a download into it, then reports
 * success or failure on the main thread.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FileManagerViewModel.downloadToTree(
    context: Context,
    treeUri: Uri,
    request: PendingTreeDownload,
) {
    // Permission or download failures are captured in the Result rather than propagating to the
    // caller.
    val result = runCatching {
        // Keep read/write access to the picked tree across restarts
        context.contentResolver.takePersistableUriPermission(
            treeUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        startDownloadToTree(context, treeUri, request)
    }
    withContext(Dispatchers.Main) {
        reportDownloadResult(result)
    }
}
