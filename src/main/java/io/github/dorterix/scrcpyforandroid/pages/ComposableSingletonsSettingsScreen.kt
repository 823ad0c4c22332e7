/*
 * Defines the settings screen's icons as shared composable values for three pairs of actions:
 * clearing or picking a file, exporting or importing ADB keys, and clearing or picking a font.
 * Clear and file-open glyphs are Material rounded icons, while share and download come from Miuix.
 * Each description is resolved through stringResource when the icon is composed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.FileOpen
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Download
import top.yukonga.miuix.kmp.icon.extended.Share

/**
 * The font row has its own copy, settingsFontClearIcon, with the same glyph and description.
 */
val settingsClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Clear,
        contentDescription = stringResource(R.string.cd_clear)
    )
}

val settingsSelectFileIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.FileOpen,
        contentDescription = stringResource(R.string.cd_select_file)
    )
}

/**
 * Pairs the Share glyph with cd_export_adb_key.
 */
val settingsExportPublicKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Share, stringResource(R.string.cd_export_adb_key))
}

/**
 * Import uses the Miuix Download glyph but takes cd_select_file as its description, the same as
 * settingsSelectFileIcon, so screen readers announce both the same way.
 */
val settingsImportPublicKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Download, stringResource(R.string.cd_select_file))
}

/**
 * The private key's export icon, as settingsExportPublicKeyIcon is the public key's.
 */
val settingsExportPrivateKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Share, stringResource(R.string.cd_export_adb_key))
}

/**
 * The private key's import icon, which like settingsImportPublicKeyIcon takes cd_select_file as its
 * description.
 */
val settingsImportPrivateKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Download, stringResource(R.string.cd_select_file))
}

val settingsFontClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Clear,
        contentDescription = stringResource(R.string.cd_clear)
    )
}

/**
 * Differs from settingsSelectFileIcon only in its cd_select_font description.
 */
val settingsSelectFontIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.FileOpen,
        contentDescription = stringResource(R.string.cd_select_font)
    )
}
