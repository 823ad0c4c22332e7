/*
 * Flips the two-pane config side in the settings bundle once for each new toggle request number. A
 * shared mutable int state remembers the last request that was handled.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableIntState
import io.github.dorterix.scrcpyforandroid.storage.AppSettings

internal class TwoPaneSideToggleRequestEffect(
    private val twoPaneSideToggleRequest: Int,
    private val showTwoPaneSideAction: Boolean,
    private val viewModel: DeviceTabViewModel,
    private val handledTwoPaneSideToggleRequest: MutableIntState,
) {
    fun run() {
        // Each request id is handled once; it flips which side the config pane is on
        if (twoPaneSideToggleRequest == handledTwoPaneSideToggleRequest.intValue) return
        // The request is marked handled before the visibility check. A request that comes while
        // the side action is hidden is therefore dropped, and it is not applied when the action
        // later appears.
        handledTwoPaneSideToggleRequest.intValue = twoPaneSideToggleRequest
        if (!showTwoPaneSideAction) return
        // Example: deviceTwoPaneConfigOnRight is false and request 2 was handled. Request 3 sets
        // it to true, and running again with 3 changes nothing.
        viewModel.updateAsBundle { bundle: AppSettings.Bundle ->
            bundle.copy(deviceTwoPaneConfigOnRight = !bundle.deviceTwoPaneConfigOnRight)
        }
    }
}
