/*
 * Narrows a stream of connection states to a connected or disconnected Boolean.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Collecting this collects upstream, and repeated equal values still pass through.
 */
internal class ConnectedFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<Boolean> by upstream.map({ it.isConnected })
