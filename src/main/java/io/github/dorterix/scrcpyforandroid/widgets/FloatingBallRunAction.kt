/*
 * Forwards the floating ball's action, unchanged, to the suspending callback.
 */
package io.github.dorterix.scrcpyforandroid.widgets

internal suspend fun runFloatingBallAction(
    onAction: suspend (VirtualButtonAction) -> Unit,
    action: VirtualButtonAction,
) {
    onAction(action)
}
