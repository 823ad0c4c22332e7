/*
 * Builds a no-argument callback that, each time it runs, sets the wrapped state's action id to
 * null.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState

internal class ClearActiveDeviceActionIdOnDisconnect(
    private val activeDeviceActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        activeDeviceActionId.value = null
    }
}

internal fun MutableState<String?>.clearActionIdOnDisconnect(): () -> Unit = ClearActiveDeviceActionIdOnDisconnect(this)
