package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

/**
 * Binds one entry to the open callback as a no-argument click handler.
 */
internal class OpenEntryAction(
    private val onOpenEntry: (RemoteFileEntry) -> Unit,
    private val entry: RemoteFileEntry,
) : () -> Unit {
    override fun invoke() {
        onOpenEntry(entry)
    }
}
