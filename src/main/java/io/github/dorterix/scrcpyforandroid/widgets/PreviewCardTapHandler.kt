/*
 * Toggles whether the preview controls are shown, once for each tap inside the area this pointer
 * input handler is installed on.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PreviewCardTapHandler(
    private val previewControlsVisible: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // This call suspends and keeps handling taps until the pointer input scope is cancelled.
        detectTapGestures(
            onTap = {
                previewControlsVisible.value = !previewControlsVisible.value
            },
        )
    }
}
