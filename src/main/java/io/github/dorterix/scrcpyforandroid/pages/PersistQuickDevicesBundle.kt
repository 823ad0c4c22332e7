/*
 * Saves the quick-devices bundle to storage only when it differs from the current stored state, so
 * redundant writes are skipped.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun persistQuickDevicesBundle(bundle: QuickDevices.Bundle) {
    if (bundle != Storage.quickDevices.bundleState.value) {
        Storage.quickDevices.saveBundle(bundle)
    }
}
