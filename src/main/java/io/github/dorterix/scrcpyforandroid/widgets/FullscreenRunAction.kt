/*
 * Forwards a fullscreen action, unchanged, to the suspending callback.
 */
package io.github.dorterix.scrcpyforandroid.widgets

internal suspend fun runFullscreenAction(
    onAction: suspend (VirtualButtonAction) -> Unit,
    action: VirtualButtonAction,
) {
    onAction(action)
}
