package io.github.dorterix.scrcpyforandroid.scaffolds

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.dorterix.scrcpyforandroid.R
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Drag handle icon; the localized description lets screen readers announce it, and the tint
 * follows the Miuix theme.
 */
@Composable
internal fun DragIndicatorIcon() = Icon(
    imageVector = Icons.Rounded.DragIndicator,
    contentDescription = stringResource(R.string.cd_drag_sort),
    tint = MiuixTheme.colorScheme.onSurfaceVariantSummary,
)
