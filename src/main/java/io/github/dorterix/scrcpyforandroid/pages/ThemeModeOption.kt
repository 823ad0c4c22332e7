/*
 * Pairs a display label with a miuix ColorSchemeMode value.
 */
package io.github.dorterix.scrcpyforandroid.pages

import top.yukonga.miuix.kmp.theme.ColorSchemeMode

internal data class ThemeModeOption(
    val label: String,
    val mode: ColorSchemeMode,
)
