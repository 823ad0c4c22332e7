// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
// Overlays open as platform dialogs.
package top.yukonga.miuix.kmp.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** A dialog with a title, an optional summary and its buttons as content. */
@Composable
fun OverlayDialog(
    show: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    summary: String? = null,
    content: @Composable () -> Unit,
) {
    if (!show) return
    Dialog(onDismissRequest = onDismissRequest) {
        Column(
            Modifier.fillMaxWidth().background(MiuixTheme.colorScheme.surface, RoundedCornerShape(24.dp)).padding(24.dp),
        ) {
            if (title != null) Text(text = title, modifier = Modifier.semantics { heading() }, style = MiuixTheme.textStyles.title2)
            if (summary != null) {
                Text(text = summary, modifier = Modifier.padding(vertical = 12.dp), color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
            }
            content()
        }
    }
}

/** A sheet with a title between its start and end actions. */
@Composable
fun OverlayBottomSheet(
    show: Boolean,
    onDismissRequest: () -> Unit,
    title: String? = null,
    startAction: (@Composable () -> Unit)? = null,
    endAction: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    if (!show) return
    Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.fillMaxWidth().background(MiuixTheme.colorScheme.surface, RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)).padding(16.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { startAction?.invoke() }
                if (title != null) Text(text = title, modifier = Modifier.semantics { heading() })
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) { endAction?.invoke() }
            }
            content()
        }
    }
}
