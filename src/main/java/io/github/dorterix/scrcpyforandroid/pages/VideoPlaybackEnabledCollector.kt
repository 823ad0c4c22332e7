/*
 * Derives one Boolean from each ScrcpyOptions.Bundle and forwards it downstream.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

import kotlinx.coroutines.flow.FlowCollector

internal class VideoPlaybackEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ScrcpyOptions.Bundle> {
    override suspend fun emit(value: ScrcpyOptions.Bundle) {
        // True only when both flags are set, so video=false with videoPlayback=true yields false.
        downstream.emit(value.video && value.videoPlayback)
    }
}
