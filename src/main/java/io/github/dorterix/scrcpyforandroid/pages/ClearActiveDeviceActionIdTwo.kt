package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState

/**
 * Same effect as ClearActiveDeviceActionIdOne: the active device action id becomes null.
 */
private class ClearActiveDeviceActionIdTwo(
    private val activeDeviceActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        activeDeviceActionId.value = null
    }
}
