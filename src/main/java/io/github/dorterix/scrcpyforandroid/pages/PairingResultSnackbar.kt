/*
 * Shows a pairing success or pairing failure snackbar chosen by ok, packaged as a suspend function
 * value that takes a CoroutineScope.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.CoroutineScope
import top.yukonga.miuix.kmp.basic.SnackbarHostState

internal class PairingResultSnackbar(
    private val snack: SnackbarHostState,
    private val ok: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snack.showSnackbar(if (ok) "配对成功" else "配对失败")
    }
}
