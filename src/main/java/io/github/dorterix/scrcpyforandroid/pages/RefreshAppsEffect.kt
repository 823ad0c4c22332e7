/*
 * Asks the view model to refresh the app list when run.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class RefreshAppsEffect(
    private val viewModel: DeviceTabViewModel,
) {
    suspend fun run() {
        viewModel.refreshApps()
    }
}
