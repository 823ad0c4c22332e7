package io.github.dorterix.scrcpyforandroid.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Whether bars blur the content behind them (the blur setting). */
val LocalEnableBlur = compositionLocalOf { true }

/** A backdrop for the page's content while blur is on, else null. */
@Composable
fun rememberBlurBackdrop(enabled: Boolean): LayerBackdrop? = if (enabled) rememberLayerBackdrop() else null

/** A bar drawn over [backdrop] when there is one; its content paints the bar itself otherwise. */
@Composable
fun BlurredBar(backdrop: LayerBackdrop?, content: @Composable () -> Unit) {
    Box(if (backdrop != null) Modifier.background(MiuixTheme.colorScheme.surface.copy(alpha = 0.8f)) else Modifier) {
        content()
    }
}
