package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QuickDevicesSaveOnDispose(
    private val taskScope: CoroutineScope,
    private val qdBundleLatest: State<QuickDevices.Bundle>
) : DisposableEffectResult {
    override fun dispose() {
        // The save is launched because dispose() is not suspending; qdBundleLatest.value
        // is read only when the coroutine runs.
        taskScope.launch {
            Storage.quickDevices.saveBundle(qdBundleLatest.value)
        }
    }
}
