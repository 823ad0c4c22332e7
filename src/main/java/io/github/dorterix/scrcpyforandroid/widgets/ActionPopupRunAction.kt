/*
 * Forwards a popup's selected action, unchanged, to the suspending callback.
 */
package io.github.dorterix.scrcpyforandroid.widgets

internal suspend fun runActionPopupAction(
    onAction: suspend (VirtualButtonAction) -> Unit,
    selectedAction: VirtualButtonAction,
) {
    onAction(selectedAction)
}
