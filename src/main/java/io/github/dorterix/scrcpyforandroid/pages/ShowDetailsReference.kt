package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

internal class ShowDetailsReference(
    private val viewModel: FileManagerViewModel,
) : (RemoteFileEntry) -> Unit {
    /**
     * Forwards the given entry straight to the view model.
     */
    override fun invoke(entry: RemoteFileEntry) = viewModel.showEntryDetails(entry)
}
