/*
 * Dispatches a fullscreen more-menu action, then closes that menu.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private suspend fun handleFullscreenAction(
    action: VirtualButtonAction,
    passwordPopupContent: (@Composable (onDismiss: () -> Unit) -> Unit)?,
    onAction: suspend (VirtualButtonAction) -> Unit,
    showPasswordPopup: MutableState<Boolean>,
    showMorePopup: MutableState<Boolean>,
) {
    // Password input opens the popup only when content exists; with null content it falls through
    // to onAction like other actions.
    if (action == VirtualButtonAction.PASSWORD_INPUT && passwordPopupContent != null) {
        showPasswordPopup.value = true
    } else {
        onAction(action)
    }
    showMorePopup.value = false
}
