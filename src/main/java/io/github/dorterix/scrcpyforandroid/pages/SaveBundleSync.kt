/*
 * Persists a settings bundle through app storage, suspending until the save call returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun saveBundleSync(bundle: AppSettings.Bundle) {
    Storage.appSettings.saveBundle(bundle)
}
