/*
 * Projects each ConnectionState onto its adbSession and passes that value straight to the
 * downstream collector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import io.github.dorterix.scrcpyforandroid.services.DeviceAdbSessionState

import kotlinx.coroutines.flow.FlowCollector

internal class AdbSessionCollector(
    private val downstream: FlowCollector<DeviceAdbSessionState?>,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        // Nothing is filtered or deduplicated, so repeated equal sessions are forwarded again.
        downstream.emit(value.adbSession)
    }
}
