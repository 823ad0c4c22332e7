/*
 * Holds one IME text string and commits it through the view model when run.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class CommitImeTextEffect(
    private val viewModel: DeviceTabViewModel,
    private val text: String,
) {
    suspend fun run() {
        viewModel.commitImeText(text)
    }
}
