/*
 * Saves the options bundle for the selected profile when a Compose DisposableEffect is disposed,
 * using a coroutine in the supplied scope.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveBundleOnDispose(
    private val taskScope: CoroutineScope,
    private val onSaveBundleForProfile: suspend (String, ScrcpyOptions.Bundle) -> Unit,
    private val selectedProfileIdLatest: State<String>,
    private val soBundleLatest: State<ScrcpyOptions.Bundle>,
) : DisposableEffectResult {
    override fun dispose() {
        // Both State values are read inside the launched coroutine, so it saves whatever they hold
        // when it runs, not at dispose time.
        taskScope.launch {
            onSaveBundleForProfile(
                selectedProfileIdLatest.value,
                soBundleLatest.value,
            )
        }
    }
}
