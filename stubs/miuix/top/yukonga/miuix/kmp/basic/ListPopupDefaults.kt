// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

object ListPopupDefaults {
    /** Below the anchor, at its start or end edge, kept inside the window. */
    val ContextMenuPositionProvider: PopupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowBounds: IntRect,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
            popupMargin: IntRect,
            alignment: PopupPositionProvider.Align,
        ): IntOffset {
            val x = if (alignment == PopupPositionProvider.Align.TopEnd) anchorBounds.right - popupContentSize.width else anchorBounds.left
            val y = anchorBounds.bottom
            return IntOffset(
                x.coerceIn(windowBounds.left, maxOf(windowBounds.left, windowBounds.right - popupContentSize.width)),
                y.coerceIn(windowBounds.top, maxOf(windowBounds.top, windowBounds.bottom - popupMargin.bottom - popupContentSize.height)),
            )
        }

        override fun getMargins() = PaddingValues()
    }
}
