/*
 * Opens a recent task by handing only its packageName to startApp.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal suspend fun startRecentTask(
    task: Scrcpy.RecentTaskInfo,
    scrcpy: Scrcpy
) {
    startApp(scrcpy, task.packageName)
}
