/*
 * Saves the latest settings bundle when its Compose effect is disposed, launching the save in the
 * given scope because dispose() cannot suspend.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AsBundleSaveOnDispose(
    private val taskScope: CoroutineScope,
    private val asBundleLatest: State<AppSettings.Bundle>
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read when the coroutine runs, not when dispose() is called.
        taskScope.launch {
            Storage.appSettings.saveBundle(asBundleLatest.value)
        }
    }
}
