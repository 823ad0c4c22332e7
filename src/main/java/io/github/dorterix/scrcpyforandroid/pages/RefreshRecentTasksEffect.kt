/*
 * Asks the view model to refresh the recent tasks when run.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class RefreshRecentTasksEffect(
    private val viewModel: DeviceTabViewModel,
) {
    suspend fun run() {
        viewModel.refreshRecentTasks()
    }
}
