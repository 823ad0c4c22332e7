/*
 * Refreshes the app list and then the recent tasks, one after the other, within a single suspend
 * call.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class RefreshAppsAndRecentTasksAction(
    private val scrcpy: Scrcpy,
) {
    suspend operator fun invoke() {
        refreshApps(scrcpy)
        refreshRecentTasks(scrcpy)
    }
}
