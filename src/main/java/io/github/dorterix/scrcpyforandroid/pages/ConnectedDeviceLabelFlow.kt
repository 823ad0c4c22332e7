/*
 * A cold Flow<String?> of connected device labels, where each collect subscribes once to the
 * upstream ConnectionState flow through ConnectedDeviceLabelCollector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedDeviceLabelFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Consecutive equal labels are not collapsed.
        upstream.collect(ConnectedDeviceLabelCollector(collector))
    }
}
