/*
 * Wraps a LazyColumn with the app's standard page setup. It fills the available space, can clear
 * keyboard focus on any tap, adds vertical overscroll and passes nested scroll to the given
 * ScrollBehavior. The caller's contentPadding is applied as outer modifier padding. The Dp
 * arguments become the list's inner content padding and the spacing between items.
 */
package io.github.dorterix.scrcpyforandroid.scaffolds

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.utils.overScrollVertical

@Composable
fun AppPageLazyColumn(
    contentPadding: PaddingValues,
    scrollBehavior: ScrollBehavior,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    itemSpacing: Dp = UiSpacing.PageItem,
    horizontalPadding: Dp = UiSpacing.PageHorizontal,
    verticalPadding: Dp = UiSpacing.PageVertical,
    clearFocusOnTap: Boolean = true,
    content: LazyListScope.() -> Unit,
) {
    // Read during composition so the tap handler below can capture the focus manager for this
    // screen.
    val focusManager = LocalFocusManager.current
    val focusClearModifier = if (clearFocusOnTap) {
        // Keyed on Unit, so the tap detector is set up once and is not restarted when the page
        // recomposes.
        Modifier.pointerInput(Unit) {
            detectTapGestures(
                onTap = { focusManager.clearFocus() },
            )
        }
    } else {
        // With clearFocusOnTap false this adds nothing, so taps go only to the list items.
        Modifier
    }
    // Modifier order matters here. The pointerInput, overscroll and nestedScroll modifiers sit
    // before padding(contentPadding), so they cover the whole filled area, including the scaffold
    // insets, and not just the padded inner region.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .then(focusClearModifier)
            .overScrollVertical()
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .padding(contentPadding),
        state = state,
        contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
        content = content,
    )
}
