/*
 * Holds the title, subtitle, colors and icon of one large status card as immutable values.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class StatusBigCardSpec(
    val title: String,
    val subtitle: String,
    val containerColor: Color,
    val titleColor: Color,
    val subtitleColor: Color,
    val icon: ImageVector,
    val iconTint: Color,
)
