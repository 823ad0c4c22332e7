/*
 * Forwards the content padding and scroll behaviour to AppPageLazyColumn, runs the caller's items
 * and then appends a single spacer item as the list's last entry.
 */
package io.github.dorterix.scrcpyforandroid.scaffolds

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.ScrollBehavior

/** A page body ([AppPageLazyColumn]) that ends with [bottomPadding] of empty space. */
@Composable
fun LazyColumn(
    contentPadding: PaddingValues,
    scrollBehavior: ScrollBehavior,
    bottomPadding: Dp = 0.dp,
    content: LazyListScope.() -> Unit,
) = AppPageLazyColumn(contentPadding = contentPadding, scrollBehavior = scrollBehavior) {
    content()
    // With the default 0.dp the spacer is still added, as a zero-height item.
    item { Spacer(Modifier.height(bottomPadding)) }
}
