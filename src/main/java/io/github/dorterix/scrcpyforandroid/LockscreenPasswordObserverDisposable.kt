/*
 * Returned from a disposable effect, this unregisters the lifecycle observer from the activity
 * once the effect leaves composition.
 */
package io.github.dorterix.scrcpyforandroid

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

internal class LockscreenPasswordObserverDisposable(private val activity: LockscreenPasswordActivity, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}
