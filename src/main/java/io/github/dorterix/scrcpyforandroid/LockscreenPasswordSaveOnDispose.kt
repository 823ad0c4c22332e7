/*
 * On disposal, launches a coroutine in the given scope that saves the settings bundle, so dispose
 * returns without waiting for the write.
 */
package io.github.dorterix.scrcpyforandroid

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LockscreenPasswordSaveOnDispose(private val taskScope: CoroutineScope, private val asBundleLatest: State<AppSettings.Bundle>) : DisposableEffectResult {
    override fun dispose() {
        // Persist the latest settings when the screen leaves composition
        taskScope.launch {
            // The state is read when the coroutine runs, not at disposal, so later updates are
            // saved.
            Storage.appSettings.saveBundle(asBundleLatest.value)
        }
    }
}
