/*
 * Turns the stored virtual button layout of each AppSettings.Bundle into a pair of action lists
 * and emits that pair downstream, once per settings value.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonActions

import kotlinx.coroutines.flow.FlowCollector

internal class VirtualButtonLayoutCollector(
    private val downstream: FlowCollector<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>>,
) : FlowCollector<AppSettings.Bundle> {
    override suspend fun emit(value: AppSettings.Bundle) {
        // parseStoredLayout reads virtualButtonsLayout first, and splitLayout then builds the pair
        // from its result; both run again on every emission, even if the layout is unchanged.
        downstream.emit(
            VirtualButtonActions.splitLayout(
                VirtualButtonActions.parseStoredLayout(value.virtualButtonsLayout)
            )
        )
    }
}
