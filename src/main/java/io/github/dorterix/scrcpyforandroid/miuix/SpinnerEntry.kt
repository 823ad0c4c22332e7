package io.github.dorterix.scrcpyforandroid.miuix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * SpinnerEntry 用于自定义 Spinner 的选项展示。图标、标题之类的不是必填。
 */
data class SpinnerEntry(
    val icon: (@Composable (Modifier) -> Unit)? = null,
    val title: String? = null,
    val summary: String? = null,
    val enabled: Boolean = true,
)
