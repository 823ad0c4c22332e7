// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import top.yukonga.miuix.kmp.basic.PopupPositionProvider
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** A popup list placed by [popupPositionProvider] beside the composable it is called in. */
@Composable
fun OverlayListPopup(
    show: Boolean,
    alignment: PopupPositionProvider.Align,
    onDismissRequest: () -> Unit,
    popupPositionProvider: PopupPositionProvider,
    enableWindowDim: Boolean = true,
    renderInRootScaffold: Boolean = true,
    content: @Composable () -> Unit,
) {
    if (!show) return
    val density = LocalDensity.current
    val margins = popupPositionProvider.getMargins()
    val margin = with(density) {
        IntRect(
            margins.calculateStartPadding(LayoutDirection.Ltr).roundToPx(),
            margins.calculateTopPadding().roundToPx(),
            margins.calculateEndPadding(LayoutDirection.Ltr).roundToPx(),
            margins.calculateBottomPadding().roundToPx(),
        )
    }
    val provider = object : androidx.compose.ui.window.PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
        ): IntOffset = popupPositionProvider.calculatePosition(
            anchorBounds,
            IntRect(0, 0, windowSize.width, windowSize.height),
            layoutDirection,
            popupContentSize,
            margin,
            alignment,
        )
    }
    Popup(popupPositionProvider = provider, onDismissRequest = onDismissRequest, properties = PopupProperties(focusable = true)) {
        Box(Modifier.clip(RoundedCornerShape(16.dp)).background(MiuixTheme.colorScheme.surface).verticalScroll(rememberScrollState())) { content() }
    }
}
