/*
 * Presents a ConnectionState flow as a cold flow of ADB sessions, and each collect starts a fresh
 * upstream collection through AdbSessionCollector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import io.github.dorterix.scrcpyforandroid.services.DeviceAdbSessionState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AdbSessionFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<DeviceAdbSessionState?> {
    override suspend fun collect(collector: FlowCollector<DeviceAdbSessionState?>) {
        // Suspends until the upstream collection ends, and upstream exceptions reach the caller
        // unchanged.
        upstream.collect(AdbSessionCollector(collector))
    }
}
