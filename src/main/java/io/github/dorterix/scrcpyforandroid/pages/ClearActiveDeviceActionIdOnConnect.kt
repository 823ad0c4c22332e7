package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState

/**
 * A quick device's connect, once done: the active device action id becomes null.
 */
internal class ClearActiveDeviceActionIdOnConnect(
    private val activeDeviceActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        activeDeviceActionId.value = null
    }
}

internal fun MutableState<String?>.clearActionIdOnConnect(): () -> Unit = ClearActiveDeviceActionIdOnConnect(this)
