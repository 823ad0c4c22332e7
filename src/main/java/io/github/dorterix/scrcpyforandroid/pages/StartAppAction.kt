/*
 * Holds one app entry, and invoking it starts that app by its package name through startApp.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class StartAppAction(
    private val app: Scrcpy.AppInfo,
    private val scrcpy: Scrcpy,
) {
    suspend operator fun invoke() {
        startApp(scrcpy, app.packageName)
    }
}
