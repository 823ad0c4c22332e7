/*
 * A private callback that launches a coroutine in the given scope to show the long-press edit
 * hint, so invoking it returns at once.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import top.yukonga.miuix.kmp.basic.SnackbarHostState

private class ShowSnackbarAction(
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { showLongPressEditHintSnackbar(snack) }
    }
}
