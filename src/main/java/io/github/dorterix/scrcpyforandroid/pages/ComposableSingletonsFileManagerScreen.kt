/*
 * Defines the file manager's toolbar and action icons as shared composable values. Each pairs a
 * glyph with a localised content description, read through stringResource when it is composed.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Download
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.More
import top.yukonga.miuix.kmp.icon.extended.Tune

/**
 * The parent-directory action reuses the auto-mirrored back arrow, but its description is
 * fm_cd_parent rather than cd_back.
 */
val fileManagerParentIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.fm_cd_parent)
    )
}

/**
 * Sort uses the Miuix Tune glyph, with image vector and description passed by position.
 */
val fileManagerSortIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.Tune, stringResource(R.string.fm_cd_sort))
}

val fileManagerMoreIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.More, stringResource(R.string.cd_more))
}

val fileManagerDownloadIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Download,
        contentDescription = stringResource(R.string.fm_cd_download)
    )
}
