package io.github.dorterix.scrcpyforandroid.widgets

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Where the session's video is shown: nowhere, the Devices tab's preview card, or fullscreen. */
enum class VideoOutputTarget { NONE, PREVIEW, FULLSCREEN }

/** The one video output target of the app. */
object VideoOutputTargetState {
    private val target = MutableStateFlow(VideoOutputTarget.NONE)

    val current: StateFlow<VideoOutputTarget> get() = target

    fun set(value: VideoOutputTarget) {
        target.value = value
    }
}
