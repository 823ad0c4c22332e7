/*
 * Records the given time as the last update check in stored settings, then asks AppUpdateChecker
 * to check against this build's version name.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.BuildConfig
import io.github.dorterix.scrcpyforandroid.services.AppUpdateChecker
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun saveAndCheckUpdates(now: Long) {
    Storage.appSettings.updateBundle { copyBundleAt(now = now) }
    AppUpdateChecker.ensureChecked(BuildConfig.VERSION_NAME)
}

/**
 * Returns a copy with only lastUpdateCheckAtMs changed.
 */
private fun AppSettings.Bundle.copyBundleAt(now: Long): AppSettings.Bundle {
    return copy(lastUpdateCheckAtMs = now)
}
