package io.github.dorterix.scrcpyforandroid

import android.content.res.Resources
import androidx.compose.ui.test.SemanticsMatcher

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput

/** Drags the first row of a ReorderableList down by one row, by its handle. */
fun ComposeTestRule.dragFirstRowDownOneRow() {
    val handles = onAllNodesWithContentDescription("Drag to sort")
    val rowHeight = handles[1].fetchSemanticsNode().boundsInRoot.top - handles[0].fetchSemanticsNode().boundsInRoot.top
    handles[0].performTouchInput {
        down(center)
        repeat(10) { moveBy(Offset(0f, rowHeight / 10)) }
        up()
    }
}

/**
 * Scrolls the innermost scrollable list on screen to the row that shows [text] or [description];
 * lists of pager pages beside the shown one are skipped.
 */
fun ComposeTestRule.scrollToRow(text: String? = null, description: String? = null) {
    val onScreen = SemanticsMatcher("on screen") {
        it.size.width > 0 && it.boundsInWindow.left >= 0f && it.boundsInWindow.left < Resources.getSystem().displayMetrics.widthPixels
    }
    onAllNodes(hasScrollToNodeAction() and onScreen).onLast()
        .performScrollToNode(if (text != null) hasText(text) else hasContentDescription(description!!))
}
