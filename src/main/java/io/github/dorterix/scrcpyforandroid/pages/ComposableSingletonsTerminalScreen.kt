/*
 * Provides the terminal screen's overflow-menu and copy-all icons as shared composable values.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.More

/**
 * Uses the same More glyph and cd_more description as fileManagerMoreIcon.
 */
val terminalMoreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = MiuixIcons.More,
        contentDescription = stringResource(R.string.cd_more)
    )
}

/**
 * Its description reuses terminal_copy_all rather than a cd_ string.
 */
val terminalCopyAllIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.ContentCopy,
        contentDescription = stringResource(R.string.terminal_copy_all)
    )
}
