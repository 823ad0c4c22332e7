/*
 * Saves the active options bundle when a Compose DisposableEffect leaves composition, choosing the
 * store by the active profile id.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfigPanelDisposable(
    private val taskScope: CoroutineScope,
    private val activeProfileIdLatest: State<String>,
    private val soBundleLatest: State<ScrcpyOptions.Bundle>,
) : DisposableEffectResult {
    override fun dispose() {
        // Launching in taskScope lets dispose return at once, and the write happens only if that
        // scope is still active.
        taskScope.launch {
            // The "global" profile is stored in the scrcpy options, every other one in the profiles.
            if (activeProfileIdLatest.value == "global") {
                Storage.scrcpyOptions.saveBundle(
                    soBundleLatest.value,
                )
            } else {
                Storage.scrcpyProfiles.updateBundle(
                    activeProfileIdLatest.value,
                    soBundleLatest.value,
                )
            }
        }
    }
}
