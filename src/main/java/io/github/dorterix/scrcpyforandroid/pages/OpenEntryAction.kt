/*
 * The constructor chosen decides the role: invoke acts only when a callback was given, and run
 * acts only when a model was given. run resolves the link target, stats it off the main
 * dispatcher, then switches to Main before it writes to the model's flows. There it either enters
 * the target as a directory or requests a prefix preview of it.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opening one entry: bound to the open callback it is a no-argument click handler; bound to the
 * model, [run] follows a link to its target.
 */
internal class OpenEntryAction private constructor(
    private val entry: RemoteFileEntry,
    private val onOpenEntry: ((RemoteFileEntry) -> Unit)?,
    private val model: FileManagerViewModel?,
) : () -> Unit {
    constructor(onOpenEntry: (RemoteFileEntry) -> Unit, entry: RemoteFileEntry) : this(entry, onOpenEntry, null)

    constructor(entry: RemoteFileEntry, model: FileManagerViewModel) : this(entry, null, model)

    override fun invoke() {
        onOpenEntry?.invoke(entry)
    }

    suspend fun run() {
        val model = model ?: return
        val targetPath = resolveLinkTarget(entry)
        // A link that cannot be resolved only shows a snackbar and leaves the model unchanged.
        if (targetPath == null) {
            AppRuntime.snackbar(R.string.fm_snack_link_unavailable)
            return
        }

        // A failed stat is kept as a failure rather than thrown. The target is then treated as a
        // file with unknown size and time.
        val statResult = runCatching { FileManagerService.stat(targetPath) }
        withContext(Dispatchers.Main) {
            val stat = statResult.getOrNull()
            if (stat?.isDirectory == true) {
                // The raw target path is stored as given, while cwd gets its display-normalized
                // form; refresh runs after both are set.
                model._rawPath.value = targetPath
                model._cwd.value = normalizeDisplayPath(targetPath)
                model.refresh()
            } else {
                // For a target /sdcard/a.txt of 120 bytes, the name is a.txt and both sizes are
                // 120. For /sdcard/dir/ the name after the last slash is blank, so the whole path
                // is used. Without a stat, both sizes are -1; a negative stat size passes through
                // as sizeBytes, but maxBytes becomes -1.
                model.requestPreviewFile(
                    path = targetPath,
                    name = targetPath.substringAfterLast('/').ifBlank { targetPath },
                    sizeBytes = stat?.sizeBytes ?: -1L,
                    maxBytes = stat?.sizeBytes?.takeIf { it >= 0L } ?: -1L,
                    sourceModifiedEpochSeconds = stat?.modifiedEpochSeconds,
                    previewOptions = FileManagerService.PreviewOptions(
                        mode = FileManagerService.PreviewMode.Prefix,
                    ),
                )
            }
        }
    }
}
