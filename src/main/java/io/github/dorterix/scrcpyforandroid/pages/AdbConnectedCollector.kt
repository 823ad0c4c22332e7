/*
 * Maps each incoming connection state to just the ADB session's connected flag and forwards it to
 * the wrapped collector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState

import kotlinx.coroutines.flow.FlowCollector

class AdbConnectedCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        collector.emit(value.adbSession.isConnected)
    }
}
