/*
 * Shows a snackbar saying the target's host:port was added as a device, packaged as a suspend
 * function value that takes a CoroutineScope.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import kotlinx.coroutines.CoroutineScope
import top.yukonga.miuix.kmp.basic.SnackbarHostState

internal class DeviceAddedSnackbar(
    private val snack: SnackbarHostState,
    private val target: ConnectionTarget,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snack.showSnackbar("已添加设备: ${target.host}:${target.port}")
    }
}
