/*
 * Routes a floating ball action: a password input with popup content available opens that popup,
 * and any other action is launched on the given scope without being awaited.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun handleFloatingBallAction(
    action: VirtualButtonAction,
    passwordPopupContent: (@Composable (() -> Unit) -> Unit)?,
    scope: CoroutineScope,
    showPasswordPopup: MutableState<Boolean>,
    onAction: suspend (VirtualButtonAction) -> Unit,
    showActions: MutableState<Boolean>,
) {
    if (action == VirtualButtonAction.PASSWORD_INPUT && passwordPopupContent != null) {
        showPasswordPopup.value = true
    } else {
        scope.launch {
            runFloatingBallAction(onAction = onAction, action = action)
        }
    }
    // Both branches reach this, so the action menu always closes.
    showActions.value = false
}
