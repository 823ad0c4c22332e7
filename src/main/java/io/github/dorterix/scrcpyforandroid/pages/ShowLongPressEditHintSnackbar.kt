/*
 * Shows a fixed hint about long-pressing to edit devices in a snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import top.yukonga.miuix.kmp.basic.SnackbarHostState

internal suspend fun showLongPressEditHintSnackbar(snack: SnackbarHostState) {
    snack.showSnackbar("长按可编辑设备")
}
