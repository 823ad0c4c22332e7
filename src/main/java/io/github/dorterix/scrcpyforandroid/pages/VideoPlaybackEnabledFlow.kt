/*
 * Presents a ScrcpyOptions.Bundle flow as a Boolean flow, and each collection drives the upstream
 * through VideoPlaybackEnabledCollector with one emission per bundle.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VideoPlaybackEnabledFlow(
    private val upstream: Flow<ScrcpyOptions.Bundle>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream errors and cancellation reach the caller unchanged.
        upstream.collect(VideoPlaybackEnabledCollector(collector))
    }
}
