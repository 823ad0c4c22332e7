/*
 * Provides the recording preferences screen's back icon and snackbar slot as shared composable
 * values.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.SnackbarHost

val recordPreferencesBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.cd_back)
    )
}

/**
 * Reads AppRuntime.snackbarHostState on each composition; while it is null the slot emits nothing,
 * so no snackbar can appear.
 */
val recordPreferencesSnackbarHost: @Composable () -> Unit = {
    AppRuntime.snackbarHostState?.let { SnackbarHost(it) }
}
