package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TaskScopeDisposer(
    private val taskScope: CoroutineScope,
    private val asBundleLatestDelegate: State<*>,
) : DisposableEffectResult {
    override fun dispose() {
        // dispose cannot suspend, so the refresh is launched in taskScope and may finish after
        // dispose returns.
        taskScope.launch {
            refreshBundleLatest(asBundleLatestDelegate)
        }
    }
}
