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

val settingsExportAdbKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Share, stringResource(R.string.cd_export_adb_key))
}

/**
 * Import uses the Download glyph but the generic cd_select_file description, not an
 * import-specific string.
 */
val settingsImportAdbKeyIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Download, stringResource(R.string.cd_select_file))
}

/**
 * A duplicate of settingsExportAdbKeyIcon. It is kept as its own value so the two uses can change
 * independently.
 */
val settingsExportAdbKeyIconAlt: @Composable () -> Unit = {
    Icon(MiuixIcons.Share, stringResource(R.string.cd_export_adb_key))
}

/**
 * A duplicate of settingsImportAdbKeyIcon, which also reuses cd_select_file as its description.
 */
val settingsImportAdbKeyIconAlt: @Composable () -> Unit = {
    Icon(MiuixIcons.Download, stringResource(R.string.cd_select_file))
}

/**
 * Matches settingsClearIcon exactly. It is a separate value for the font row.
 */
val settingsFontClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Clear,
        contentDescription = stringResource(R.string.cd_clear)
    )
}

val settingsSelectFontIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.FileOpen,
        contentDescription = stringResource(R.string.cd_select_font)
    )
}
