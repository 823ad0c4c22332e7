/*
 * Suspends while a snackbar warns that, on most devices, the refresh rate drops or halves once the
 * screen is off.
 */
package io.github.dorterix.scrcpyforandroid.pages

import top.yukonga.miuix.kmp.basic.SnackbarHostState

internal suspend fun showAdvancedConfigNotice(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("注意：大部分设备在关闭屏幕后刷新率会降低/减半")
}
