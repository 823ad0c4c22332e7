/*
 * Holds the scrcpy options screen's reusable slot content: the back, profile-management and
 * new-profile icons and a snackbar host.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.SnackbarHost
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.More

val scrcpyOptionsBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.cd_back)
    )
}

/**
 * Profile management reuses the generic More glyph and is told apart only by its
 * scrcpyopt_cd_profile_manage description.
 */
val scrcpyOptionsProfileManageIcon: @Composable () -> Unit = {
    Icon(MiuixIcons.More, stringResource(R.string.scrcpyopt_cd_profile_manage))
}

/**
 * Uses the same AppRuntime host as the recording preferences screen and emits nothing while the
 * state is null.
 */
val scrcpyOptionsSnackbarHost: @Composable () -> Unit = {
    AppRuntime.snackbarHostState?.let { SnackbarHost(it) }
}

/**
 * Its description comes from scrcpyopt_new_profile rather than a cd_-prefixed resource.
 */
val scrcpyOptionsNewProfileIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = stringResource(R.string.scrcpyopt_new_profile)
    )
}
