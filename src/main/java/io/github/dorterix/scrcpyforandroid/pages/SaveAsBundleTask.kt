/*
 * Saves the bundle State's current value through Storage.appSettings, reading the value at the
 * moment the task is invoked.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal class SaveAsBundleTask(
    private val asBundleLatest: State<AppSettings.Bundle>,
) {
    suspend operator fun invoke() {
        Storage.appSettings.saveBundle(asBundleLatest.value)
    }
}
