/*
 * Holds the About screen's slot content as top-level composable values, so screens reuse one
 * shared instance instead of building a new lambda. Three of them are RowScope end-action labels
 * that show fixed text in the theme's onSurfaceVariantActions colour at body2 size; the fourth is
 * the back-arrow icon.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Label for the project row; the text is a literal and is not localised, unlike the icon
 * descriptions, which go through stringResource.
 */
val aboutGitHubEndAction: @Composable RowScope.() -> Unit = {
    Text(
        text = "GitHub",
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = MiuixTheme.textStyles.body2.fontSize
    )
}

/**
 * Names the licence as fixed text for the licence row.
 */
val aboutLicenseEndAction: @Composable RowScope.() -> Unit = {
    Text(
        text = "Apache-2.0",
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = MiuixTheme.textStyles.body2.fontSize
    )
}

/**
 * The releases row's label: "GitHub", as the project row's (aboutGitHubEndAction).
 */
val aboutReleasesEndAction: @Composable RowScope.() -> Unit = {
    Text(
        text = "GitHub",
        color = MiuixTheme.colorScheme.onSurfaceVariantActions,
        fontSize = MiuixTheme.textStyles.body2.fontSize
    )
}

/**
 * The arrow is auto-mirrored, so it points the other way in right-to-left layouts; its description
 * comes from cd_back.
 */
val aboutBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.cd_back)
    )
}
