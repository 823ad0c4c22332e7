/*
 * Saves the app-settings bundle only when it differs from the stored state, so an unchanged bundle
 * causes no write.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun persistAppSettingsBundle(bundle: AppSettings.Bundle) {
    if (bundle != Storage.appSettings.bundleState.value) {
        Storage.appSettings.saveBundle(bundle)
    }
}
