/*
 * Suspends until the view model's app-list refresh returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal suspend fun refreshAppsForTwoPane(viewModel: DeviceTabViewModel) {
    viewModel.refreshApps()
}
