/*
 * Renders one row of a file grid as a lazy-list item. The index picks a pre-chunked row of
 * entries, and each entry becomes an equally weighted 72 dp card whose click opens it and whose
 * long click shows its details.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

class FileManagerRowItem(
    private val rows: List<List<RemoteFileEntry>>,
    private val columns: Int,
    private val onOpenEntry: (RemoteFileEntry) -> Unit,
    private val onShowEntryDetails: (RemoteFileEntry) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within rows; an item count above rows.size would throw here.
        val row = rows[index]
        // With columns = 3 and a last row of 2 entries, one empty box is appended, so each card
        // gets a third of the width. A row longer than columns gets no padding, since repeat runs
        // zero times for a negative count.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(UiSpacing.PageItem),
        ) {
            row.forEach { entry ->
                val summary = FileManagerService.formatSummary(entry)
                // Keyed on callback and entry, so the same handler object survives recomposition
                // until either one changes.
                val onOpenEntry = remember(onOpenEntry, entry) { OpenEntryAction(onOpenEntry, entry) }
                val onShowEntryDetails = remember(onShowEntryDetails, entry) { ShowEntryDetailsAction(onShowEntryDetails, entry) }
                FileManagerItemCard(
                    entry = entry,
                    summary = summary,
                    onClick = onOpenEntry,
                    onLongClick = onShowEntryDetails,
                    modifier = Modifier
                        .weight(1f)
                        .height(72.dp),
                )
            }
            // Pad the last row with empty cells so the cards keep the same width
            repeat(columns - row.size) { Box(Modifier.weight(1f)) }
        }
    }
}
