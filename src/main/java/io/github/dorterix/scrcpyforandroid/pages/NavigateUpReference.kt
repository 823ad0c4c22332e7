/*
 * Up-navigation action returning whatever the view model's navigateUp reports.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class NavigateUpReference(
    private val viewModel: FileManagerViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean = viewModel.navigateUp()
}
