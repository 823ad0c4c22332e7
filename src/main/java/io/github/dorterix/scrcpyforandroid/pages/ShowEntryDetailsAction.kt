package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

/**
 * Binds one entry to the details callback, used as the long-click handler.
 */
internal class ShowEntryDetailsAction(
    private val onShowEntryDetails: (RemoteFileEntry) -> Unit,
    private val entry: RemoteFileEntry,
) : () -> Unit {
    override fun invoke() {
        onShowEntryDetails(entry)
    }
}
