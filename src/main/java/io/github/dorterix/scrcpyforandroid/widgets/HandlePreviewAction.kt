/*
 * Forwards a preview more-menu action to the non-suspending onAction callback, then closes the
 * menu.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.MutableState

private suspend fun handlePreviewAction(
    action: VirtualButtonAction,
    onAction: (VirtualButtonAction) -> Unit,
    showMorePopup: MutableState<Boolean>,
) {
    onAction(action)
    showMorePopup.value = false
}
