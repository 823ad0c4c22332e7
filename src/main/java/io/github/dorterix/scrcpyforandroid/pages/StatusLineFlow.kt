/*
 * Narrows a stream of connection states to the ADB session's status text.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The map step adds no buffering and no deduplication.
 */
internal class StatusLineFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<String> by upstream.map({ it.adbSession.statusLine })
