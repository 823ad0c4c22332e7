// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls.
package top.yukonga.miuix.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colours of a dropdown's rows: plain and selected. */
data class DropdownColors(
    val contentColor: Color,
    val summaryColor: Color,
    val containerColor: Color,
    val selectedContentColor: Color,
    val selectedSummaryColor: Color,
    val selectedContainerColor: Color,
    val selectedIndicatorColor: Color,
)
