/*
 * Suspends on onAction for one action, returning once the callback completes.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.invokeFullscreenAction(
    onAction: suspend (VirtualButtonAction) -> Unit,
    action: VirtualButtonAction,
) {
    onAction(action)
}
