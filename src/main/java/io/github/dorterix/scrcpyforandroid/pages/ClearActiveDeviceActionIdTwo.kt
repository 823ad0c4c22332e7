package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState

/**
 * Same effect as ClearActiveDeviceActionIdOne: the active device action id becomes null.
 */
internal class ClearActiveDeviceActionIdTwo(
    private val activeDeviceActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        activeDeviceActionId.value = null
    }
}

internal fun MutableState<String?>.clearActionIdOnConnect(): () -> Unit = ClearActiveDeviceActionIdTwo(this)
