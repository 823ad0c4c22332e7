/*
 * Exposes finishing the given activity as a no-argument callback.
 */
package io.github.dorterix.scrcpyforandroid

internal class LockscreenPasswordActivityFinish(private val activity: LockscreenPasswordActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}
