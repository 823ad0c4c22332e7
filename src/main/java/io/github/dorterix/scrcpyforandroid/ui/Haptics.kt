package io.github.dorterix.scrcpyforandroid.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** The light tick of a tap on a control. */
fun HapticFeedback.contextClick() = performHapticFeedback(HapticFeedbackType.ContextClick)

@JvmName("contextClickOf")
fun contextClick(feedback: HapticFeedback) = feedback.contextClick()

/** The firmer tick that confirms an action. */
fun confirm(feedback: HapticFeedback) = feedback.performHapticFeedback(HapticFeedbackType.Confirm)
