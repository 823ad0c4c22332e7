/*
 * Turns the stored theme index into a Miuix ThemeController mode; any index other than 1 or 2,
 * including unexpected stored values, follows the system.
 */
package io.github.dorterix.scrcpyforandroid.ui

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.ThemeController

/** themeBaseIndex: 0 follows the system, 1 is light, 2 is dark. */
fun createThemeController(bundle: AppSettings.Bundle): ThemeController = ThemeController(
    when (bundle.themeBaseIndex) {
        1 -> ColorSchemeMode.Light
        2 -> ColorSchemeMode.Dark
        else -> ColorSchemeMode.System
    }
)
