package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SaveAppSettingsOnDispose(
    private val taskScope: CoroutineScope,
    private val asBundleLatest: State<*>,
) : DisposableEffectResult {
    override fun dispose() {
        // dispose cannot suspend, so the save is launched in taskScope and may finish after
        // dispose returns.
        taskScope.launch {
            saveAppSettingsJobUnchecked(asBundleLatest)
        }
    }
}
