// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dorterix.scrcpyforandroid.miuix.SpinnerEntry
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** One row of a dropdown or popup list. */
class DropdownItem(
    val icon: (@Composable (Modifier) -> Unit)? = null,
    val text: String? = null,
    val summary: String? = null,
    val onClick: (() -> Unit)? = null,
)

/** The rows of a dropdown menu. */
class DropdownEntry(val items: List<DropdownItem>)

object DropdownDefaults {
    @Composable
    fun dropdownColors() = MiuixTheme.colorScheme.let {
        DropdownColors(
            contentColor = it.onSurface,
            summaryColor = it.onSurfaceVariantSummary,
            containerColor = Color.Transparent,
            selectedContentColor = it.primary,
            selectedSummaryColor = it.primary,
            selectedContainerColor = it.primary.copy(alpha = 0.12f),
            selectedIndicatorColor = it.primary,
        )
    }
}

/** The column of rows inside a popup list. */
@Composable
fun ListPopupColumn(content: @Composable () -> Unit) {
    Column { content() }
}

/** A dropdown row; hands on to the app's own row with the item as a SpinnerEntry. */
@Composable
fun SpinnerItemImpl(
    entry: DropdownItem,
    entryCount: Int,
    isSelected: Boolean,
    index: Int,
    spinnerColors: DropdownColors,
    dialogMode: Boolean,
    onSelectedIndexChange: (Int) -> Unit,
) = io.github.dorterix.scrcpyforandroid.miuix.SpinnerItemImpl(
    entry = SpinnerEntry(icon = entry.icon, title = entry.text, summary = entry.summary),
    entryCount = entryCount,
    isSelected = isSelected,
    index = index,
    spinnerColors = spinnerColors,
    dialogMode = dialogMode,
    onSelectedIndexChange = onSelectedIndexChange,
)
