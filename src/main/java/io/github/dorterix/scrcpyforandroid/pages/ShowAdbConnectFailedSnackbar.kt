/*
 * Shows a fixed ADB connection-failure message through the given snackbar host.
 */
package io.github.dorterix.scrcpyforandroid.pages

import top.yukonga.miuix.kmp.basic.SnackbarHostState

internal suspend fun showConnectFailureSnack(snack: SnackbarHostState) {
    snack.showSnackbar("ADB 连接失败")
}
