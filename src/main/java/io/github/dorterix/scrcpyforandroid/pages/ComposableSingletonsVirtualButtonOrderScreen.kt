/*
 * Holds the virtual button ordering screen's back icon and a spacer item for its lazy list.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing

import top.yukonga.miuix.kmp.basic.Icon

/**
 * Uses the same auto-mirrored back arrow and cd_back description as the other screens' back icons.
 */
val virtualButtonOrderBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.cd_back)
    )
}

/**
 * Has LazyItemScope as its receiver so it can be passed as a lazy list item's content; it draws
 * nothing and only adds a vertical gap of UiSpacing.medium.
 */
val virtualButtonOrderSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(UiSpacing.medium))
}
