/*
 * Suspends until the view model's recent-tasks refresh returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal suspend fun refreshRecentTasksForConfigSection(viewModel: DeviceTabViewModel) {
    viewModel.refreshRecentTasks()
}
