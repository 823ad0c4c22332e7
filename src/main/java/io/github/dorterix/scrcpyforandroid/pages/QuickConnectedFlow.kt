/*
 * Narrows a stream of connection states to the ADB session's isQuickConnected flag.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The mapping runs again for each new collector.
 */
internal class QuickConnectedFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<Boolean> by upstream.map({ it.adbSession.isQuickConnected })
