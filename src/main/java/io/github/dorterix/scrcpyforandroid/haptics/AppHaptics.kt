package io.github.dorterix.scrcpyforandroid.haptics

import androidx.compose.ui.hapticfeedback.HapticFeedback
import io.github.dorterix.scrcpyforandroid.ui.contextClick

/** The haptics that code outside a composition keeps and plays. */
class AppHaptics(private val feedback: HapticFeedback) {
    fun contextClick() = feedback.contextClick()
}
