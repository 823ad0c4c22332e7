/*
 * Renders a card of rows that the user reorders by dragging a handle icon, each row with an
 * optional leading icon, summary, headline click and trailing icon buttons or checkboxes. The rows
 * are rebuilt from the items lambda on every composition. Measured row heights, the dragged row's
 * key and its pixel offset live in remembered state that all rows share. A drag on one row's
 * handle keeps its own copy of the key order, swaps with a neighbour once the offset passes half
 * that neighbour's height, and reports each swap through onMove. The caller must apply every move
 * to the data behind items so that the next composition matches.
 */
package io.github.dorterix.scrcpyforandroid.scaffolds

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.github.dorterix.scrcpyforandroid.R
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Drag handle drawn at the start of each row; its content description comes from a string resource
 * so that accessibility services can announce it.
 */
@Composable
internal fun DragIndicatorIcon() = Icon(
    imageVector = Icons.Rounded.DragIndicator,
    contentDescription = stringResource(R.string.cd_drag_sort),
    tint = MiuixTheme.colorScheme.onSurfaceVariantSummary,
)

/**
 * A card of rows that are reordered by dragging their handle. Each step past half of a neighbour's
 * height calls onMove(from, to) with adjacent indices; the caller reorders [items] in turn.
 * ReorderableList(...) builds the list and the trailing () shows it.
 */
class ReorderableList(
    private val items: () -> List<Item>,
    private val orientation: Orientation = Orientation.Column,
    private val onMove: (from: Int, to: Int) -> Unit,
) {
    // invoke never reads this value.
    enum class Orientation { Column }

    // key identifies a row in composition, in the height map and in drag lookups, so each key
    // should be unique within the list.
    data class Item(
        val key: String,
        val title: String,
        val icon: ImageVector? = null,
        val summary: String? = null,
        val onHeadlineClick: (() -> Unit)? = null,
        val endActions: List<EndAction> = emptyList(),
    )

    // Trailing controls drawn after the text column, in list order.
    sealed interface EndAction {
        class Icon(val imageVector: ImageVector, val contentDescription: String, val onClick: () -> Unit) : EndAction

        /**
         * Holds no state of its own: checked is drawn as given and onValueChange receives the
         * toggled value, so the caller has to feed the new value back through items.
         */
        class Checkbox(val checked: Boolean, val enabled: Boolean = true, val onValueChange: (Boolean) -> Unit) : EndAction
    }

    @Composable
    operator fun invoke() {
        // Snapshot read once per composition; the rows below are drawn from it.
        val list = items()
        // Lets the long-lived pointerInput coroutine read the newest list when a drag starts,
        // without restarting it each time the list changes.
        val currentList by rememberUpdatedState(list)
        // Pixel height per key, filled by onSizeChanged; a drag step is skipped until its
        // neighbour's height is known.
        val heights = remember { mutableStateMapOf<String, Int>() }
        // At most one row is dragged at a time; null means no drag is in progress.
        var draggedKey by remember { mutableStateOf<String?>(null) }
        // Pixels the dragged row is shifted from its laid-out slot; positive values move it down.
        var dragOffset by remember { mutableFloatStateOf(0f) }
        Card {
            list.forEach { item ->
                key(item.key) {
                    val dragged = draggedKey == item.key
                    // zIndex lifts the dragged row above its neighbours, and the surface
                    // background hides the rows it slides over; translation happens in the
                    // graphics layer, so layout is unaffected.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .onSizeChanged { heights[item.key] = it.height }
                            .zIndex(if (dragged) 1f else 0f)
                            .graphicsLayer { translationY = if (dragged) dragOffset else 0f }
                            .background(if (dragged) MiuixTheme.colorScheme.surface else androidx.compose.ui.graphics.Color.Transparent)
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the handle starts a drag, and keying on item.key keeps the gesture
                        // alive across recompositions.
                        Box(Modifier.pointerInput(item.key) {
                            // The order as this drag has made it, ahead of the recomposed list.
                            var keys = emptyList<String>()
                            // Both end and cancel clear the dragged key and the offset, so the row
                            // snaps back into its slot.
                            detectDragGestures(
                                onDragStart = {
                                    keys = currentList.map { it.key }
                                    draggedKey = item.key
                                    dragOffset = 0f
                                },
                                onDragEnd = { draggedKey = null; dragOffset = 0f },
                                onDragCancel = { draggedKey = null; dragOffset = 0f },
                            ) { change, amount ->
                                change.consume()
                                dragOffset += amount.y
                                // Position comes from this gesture's own order, because the
                                // recomposed list may lag behind moves already sent.
                                val from = keys.indexOf(item.key)
                                // The sign of the offset picks the direction; at exactly zero it
                                // looks upward.
                                val to = if (dragOffset > 0) from + 1 else from - 1
                                // At either end of the list there is no neighbour, so the row just
                                // follows the finger.
                                val neighbour = keys.getOrNull(to) ?: return@detectDragGestures
                                val height = heights[neighbour] ?: return@detectDragGestures
                                // Example: with a neighbour 100 px tall and an offset of 60 px
                                // down, 60 > 50, so the rows swap and the offset becomes -40.
                                if (kotlin.math.abs(dragOffset) > height / 2f) {
                                    // Updates the local order so that the next step compares
                                    // against the new neighbours.
                                    keys = keys.toMutableList().apply { add(to, removeAt(from)) }
                                    // Rebases the offset onto the new slot so the row stays under
                                    // the finger instead of jumping.
                                    dragOffset -= if (to > from) height else -height
                                    // Fired once per one-step swap, so a long drag sends a chain
                                    // of adjacent moves such as 2→3 and then 3→4.
                                    onMove(from, to)
                                }
                            }
                        }) { DragIndicatorIcon() }
                        item.icon?.let { Icon(it, contentDescription = null, modifier = Modifier.padding(start = 8.dp)) }
                        // Takes the remaining width; the text column is clickable only when
                        // onHeadlineClick is set.
                        Column(
                            Modifier
                                .weight(1f)
                                .then(item.onHeadlineClick?.let { Modifier.clickable(onClick = it) } ?: Modifier)
                                .padding(horizontal = 12.dp),
                        ) {
                            Text(text = item.title)
                            item.summary?.let {
                                Text(text = it, color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.body2)
                            }
                        }
                        item.endActions.forEach { action ->
                            when (action) {
                                is EndAction.Icon -> IconButton(onClick = action.onClick) {
                                    Icon(action.imageVector, contentDescription = action.contentDescription)
                                }
                                is EndAction.Checkbox -> CheckboxBox(action)
                            }
                        }
                    }
                }
            }
        }
    }

    // A 24 dp rounded square with toggleable checkbox semantics, so accessibility services read it
    // as a checkbox.
    @Composable
    private fun CheckboxBox(action: EndAction.Checkbox) {
        val colors = MiuixTheme.colorScheme
        Box(
            Modifier
                .padding(start = 8.dp)
                .size(24.dp)
                .background(
                    when {
                        // Disabled takes precedence over checked for the fill colour.
                        !action.enabled -> colors.disabledOnSecondaryVariant
                        action.checked -> colors.primary
                        else -> colors.background
                    },
                    RoundedCornerShape(6.dp),
                )
                .toggleable(action.checked, enabled = action.enabled, role = Role.Checkbox, onValueChange = action.onValueChange),
            contentAlignment = Alignment.Center,
        ) {
            // The check mark follows checked alone, so a disabled checked box still shows it.
            if (action.checked) Icon(Icons.Rounded.Check, contentDescription = null, tint = colors.onPrimary)
        }
    }
}
