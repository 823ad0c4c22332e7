/*
 * Sets the view model's _asBundle state to the new app-settings bundle only when the two differ.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings

internal fun DeviceTabViewModel.syncAsBundle(bundle: AppSettings.Bundle) {
    if (_asBundle.value != bundle) {
        _asBundle.value = bundle
    }
}
