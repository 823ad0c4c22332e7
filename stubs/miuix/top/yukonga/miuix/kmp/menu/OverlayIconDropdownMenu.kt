// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import top.yukonga.miuix.kmp.basic.DropdownDefaults
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.ListPopupColumn
import top.yukonga.miuix.kmp.basic.SpinnerItemImpl
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** An icon button that opens the entry's items; choosing one runs its onClick and closes the menu. */
@Composable
fun OverlayIconDropdownMenu(
    entry: DropdownEntry,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        IconButton(onClick = { expanded = true }) { icon() }
        if (expanded) {
            Popup(onDismissRequest = { expanded = false }) {
                Box(Modifier.background(MiuixTheme.colorScheme.surface, RoundedCornerShape(16.dp))) {
                    ListPopupColumn {
                        entry.items.forEachIndexed { index, item ->
                            SpinnerItemImpl(item, entry.items.size, false, index, DropdownDefaults.dropdownColors(), false) {
                                expanded = false
                                item.onClick?.invoke()
                            }
                        }
                    }
                }
            }
        }
    }
}
