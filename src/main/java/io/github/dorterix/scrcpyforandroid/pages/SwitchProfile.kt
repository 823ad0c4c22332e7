/*
 * Switches the selected scrcpy profile. It saves the current options under the old profile and
 * binds the connected device to the new one. It then updates the runtime and page selection, and
 * announces the switch when a device name is known.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

internal suspend fun switchProfile(
    soBundleState: MutableState<ScrcpyOptions.Bundle>,
    nextProfileId: String,
    profileTabs: List<String>,
    index: Int,
    currentConnectedDeviceName: String?,
    selectedProfileIdState: MutableState<String>,
    qdBundleSharedState: State<QuickDevices.Bundle?>,
    textGlobal: String,
) {
    // This must run before selectedProfileIdState changes, or the options would be saved under the
    // new id.
    saveBundleForProfile(selectedProfileIdState.value, soBundleState.value)
    bindCurrentConnectedDevice(qdBundleSharedState, nextProfileId)
    AppRuntime.currentConnectionProfileId.value = nextProfileId
    selectedProfileIdState.value = nextProfileId
    // Falls back to textGlobal when index lies outside profileTabs, for example index 3 with two
    // tabs.
    val profileName = profileTabs.getOrElse(index) { textGlobal }
    if (currentConnectedDeviceName != null) {
        AppRuntime.snackbar(
            R.string.device_switched_profile,
            currentConnectedDeviceName,
            profileName,
        )
    }
}
