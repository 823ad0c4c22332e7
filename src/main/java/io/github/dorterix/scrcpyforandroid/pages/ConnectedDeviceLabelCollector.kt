/*
 * Pulls connectedDeviceLabel out of each ConnectionState's adbSession and emits it downstream,
 * including when the label is null.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedDeviceLabelCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        downstream.emit(value.adbSession.connectedDeviceLabel)
    }
}
