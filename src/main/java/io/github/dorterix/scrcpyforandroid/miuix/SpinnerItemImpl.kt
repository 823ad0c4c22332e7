/*
 * Draws one selectable row of a Miuix-styled dropdown list, either as a popup entry or, with
 * dialogMode, as a wider dialog entry. The caller passes the row's index and the entry count so
 * the row can add extra padding at the list ends. It also passes the shared DropdownColors, from
 * which each row picks its colors by enabled and selected state. A tap reports the row's own index
 * through the callback, and the row keeps no selection state of its own.
 */
package io.github.dorterix.scrcpyforandroid.miuix

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.DropdownColors
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun SpinnerItemImpl(
    entry: SpinnerEntry,
    entryCount: Int,
    isSelected: Boolean,
    index: Int,
    spinnerColors: DropdownColors,
    dialogMode: Boolean = false,
    enabled: Boolean = true,
    onSelectedIndexChange: (Int) -> Unit
) {
    val isFirst = index == 0
    val isLast = index == entryCount - 1
    // Outside dialog mode the list ends get 20dp instead of 12dp. With entryCount 3, index 2 gets
    // 12dp top and 20dp bottom, and a lone entry gets 20dp on both sides.
    val topPadding = if (!dialogMode && isFirst) 20.dp else 12.dp
    val bottomPadding = if (!dialogMode && isLast) 20.dp else 12.dp
    val contentColor =
        if (!enabled) MiuixTheme.colorScheme.disabledOnSecondaryVariant
        else if (isSelected) spinnerColors.selectedContentColor
        else spinnerColors.contentColor
    val summaryColor =
        if (!enabled) MiuixTheme.colorScheme.disabledOnSecondaryVariant
        else if (isSelected) spinnerColors.selectedSummaryColor
        else spinnerColors.summaryColor
    // A disabled row keeps the plain container color even when selected, so only its text colors
    // and hidden indicator show the disabled state.
    val containerColor =
        if (!enabled) spinnerColors.containerColor
        else if (isSelected) spinnerColors.selectedContainerColor
        else spinnerColors.containerColor
    val indicatorColor =
        if (!enabled) Color.Transparent
        else if (isSelected) spinnerColors.selectedIndicatorColor
        else Color.Transparent
    // Reading the callback through updated state makes the click handler call the one from the
    // latest composition without rebuilding the modifier chain.
    val currentOnSelectedIndexChange by rememberUpdatedState(onSelectedIndexChange)
    Row(
        modifier = Modifier
            .drawBehind { drawRect(containerColor) }
            .clickable(enabled) {
                currentOnSelectedIndexChange(index)
            }
            .then(
                if (dialogMode) Modifier
                    .heightIn(min = 56.dp)
                    .widthIn(min = 200.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 28.dp)
                else Modifier.padding(horizontal = 20.dp)
            )
            .padding(top = topPadding, bottom = bottomPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Outside dialog mode the text block is capped at 216dp, so long titles wrap instead of
        // pushing the indicator out of the row.
        Row(
            modifier = if (dialogMode) Modifier else Modifier.widthIn(max = 216.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon lambda receives the sizing modifier, giving it at least 26dp plus a 12dp
            // gap before the text.
            entry.icon?.let { icon ->
                icon(
                    Modifier
                        .sizeIn(minWidth = 26.dp, minHeight = 26.dp)
                        .padding(end = 12.dp)
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title and summary are each optional, and a null one adds no line.
                entry.title?.let { title ->
                    Text(
                        text = title,
                        color = contentColor,
                        fontSize = MiuixTheme.textStyles.body1.fontSize,
                        fontWeight = FontWeight.Medium
                    )
                }
                entry.summary?.let { summary ->
                    Text(
                        text = summary,
                        color = summaryColor,
                        fontSize = MiuixTheme.textStyles.body2.fontSize
                    )
                }
            }
        }
        // Unselected rows still lay out the indicator, but in transparent, so their width matches
        // the selected row. A disabled row drops the indicator entirely.
        if (enabled) {
            Box(
                modifier = Modifier
                    .padding(start = if (dialogMode) 20.dp else 12.dp, top = 1.dp, bottom = 1.dp)
                    .sizeIn(minWidth = 8.dp, minHeight = 8.dp)
                    .clip(RectangleShape)
                    .background(indicatorColor)
            )
        }
    }
}
