/*
 * Narrows a stream of connection states to the ADB session's current target.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Emits one value per upstream state and does not filter out repeats.
 */
internal class CurrentTargetFlow(
    private val upstream: Flow<ConnectionState>,
) : Flow<ConnectionTarget?> by upstream.map({ it.adbSession.currentTarget })
