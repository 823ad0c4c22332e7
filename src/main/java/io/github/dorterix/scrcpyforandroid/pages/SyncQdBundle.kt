/*
 * Sets the view model's _qdBundle state to the given bundle only when the two differ.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.QuickDevices

internal fun DeviceTabViewModel.syncQdBundle(bundle: QuickDevices.Bundle) {
    if (_qdBundle.value != bundle) {
        _qdBundle.value = bundle
    }
}
