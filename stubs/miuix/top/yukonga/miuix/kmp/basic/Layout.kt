// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Links a page's scrolling to its top bar; the stand-in's bar does not collapse. */
class ScrollBehavior(val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {})

@Composable
fun MiuixScrollBehavior(): ScrollBehavior = remember { ScrollBehavior() }

/** A page: the top bar, the content below it, and the bottom bar and snackbars at the bottom. */
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    Column(modifier.fillMaxSize().background(MiuixTheme.colorScheme.background)) {
        topBar()
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Content gets zero padding and is placed in the box between the bars, not behind
            // them. Miuix's Scaffold instead lays content under its bars and passes their heights
            // as the padding.
            content(PaddingValues(0.dp))
            Box(Modifier.align(Alignment.BottomCenter)) { snackbarHost() }
        }
        bottomBar()
    }
}

/**
 * scrollBehavior is accepted but never read, and the bar is a single row with one title line.
 */
@Composable
fun TopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.surface,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    scrollBehavior: ScrollBehavior? = null,
) {
    Row(
        modifier.fillMaxWidth().background(color).statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        navigationIcon()
        Text(
            text = title,
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp).semantics { heading() },
            style = MiuixTheme.textStyles.title2,
        )
        actions()
    }
}

@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    Box(
        modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
fun Card(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MiuixTheme.colorScheme.surface),
        content = content,
    )
}
