package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import kotlinx.coroutines.flow.FlowCollector

/** Passes each layout (the bar's buttons, those under its more menu) on to [collector] as it comes. */
class VirtualButtonLayoutFlowCollector(
    private val collector: FlowCollector<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>>,
) : FlowCollector<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>> {
    override suspend fun emit(value: Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>) {
        collector.emit(value)
    }
}
