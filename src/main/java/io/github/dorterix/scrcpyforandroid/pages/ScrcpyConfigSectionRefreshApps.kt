/*
 * Suspends until the view model's app-list refresh returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal suspend fun refreshAppsForConfigSection(viewModel: DeviceTabViewModel) {
    viewModel.refreshApps()
}
