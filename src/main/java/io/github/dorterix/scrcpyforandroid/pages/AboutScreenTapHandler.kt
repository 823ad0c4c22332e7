package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AboutScreenTapHandler(
    private val isOs3Effect: MutableState<Boolean>,
) {
    /**
     * Handles tap gestures on the about page.
     * A single tap toggles the OS3 effect.
     */
    suspend fun PointerInputScope.handleTaps() {
        // detectTapGestures suspends while the pointer scope is active. Two taps restore the
        // original value.
        detectTapGestures(
            onTap = {
                isOs3Effect.value = !isOs3Effect.value
            }
        )
    }
}
