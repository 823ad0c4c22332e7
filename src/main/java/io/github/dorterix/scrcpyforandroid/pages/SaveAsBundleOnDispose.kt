/*
 * On disposal, launches a coroutine in taskScope that saves the settings bundle through
 * SaveAsBundleTask, because dispose itself cannot suspend.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveAsBundleOnDispose(
    private val taskScope: CoroutineScope,
    private val asBundleLatest: State<AppSettings.Bundle>,
) : DisposableEffectResult {
    override fun dispose() {
        taskScope.launch {
            // The State's value is read only when this coroutine runs.
            SaveAsBundleTask(asBundleLatest)()
        }
    }
}
