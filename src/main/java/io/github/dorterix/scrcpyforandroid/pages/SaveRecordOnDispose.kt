/*
 * Disposal handler for a DisposableEffect that, once the effect leaves, launches a coroutine
 * saving the profile's latest recording bundle.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveRecordOnDispose(
    private val taskScope: CoroutineScope,
    private val profileId: String,
    private val soBundleLatest: State<ScrcpyOptions.Bundle>,
) : DisposableEffectResult {
    override fun dispose() {
        // The save is launched in taskScope because dispose cannot suspend, while saveRecordBundle
        // does.
        taskScope.launch {
            saveRecordBundle(profileId, soBundleLatest)
        }
    }
}
