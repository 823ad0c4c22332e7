/*
 * A no-argument callback that copies the captured device's id into the editing-id state each time
 * it runs.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState

import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut

internal class EditDeviceIdAction(
    private val device: DeviceShortcut,
    private val editingDeviceId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editingDeviceId.value = device.id
    }
}
