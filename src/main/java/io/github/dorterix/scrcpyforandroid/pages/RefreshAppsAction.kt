/*
 * Suspend callable that runs refreshApps against the Scrcpy instance it holds.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class RefreshAppsAction(
    private val scrcpy: Scrcpy,
) {
    suspend operator fun invoke() {
        refreshApps(scrcpy)
    }
}
