/*
 * Wraps a flow of paired button-action lists. Each collection passes the upstream values through a
 * VirtualButtonLayoutFlowCollector built around the caller's collector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VirtualButtonLayoutFlow(
    private val upstream: Flow<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>>,
) : Flow<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>>
    ) {
        // A new wrapper is made on every collect call, and upstream is collected again each time.
        upstream.collect(VirtualButtonLayoutFlowCollector(collector))
    }
}
