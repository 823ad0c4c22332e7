// Stand-in for the Miuix UI library (top.yukonga.miuix.kmp), which is not served here: only the
// members that the app calls, drawn with Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** An indeterminate progress ring, drawn as a three-quarter arc in the primary colour. */
@Composable
fun InfiniteProgressIndicator(modifier: Modifier = Modifier) {
    val color = MiuixTheme.colorScheme.primary
    Canvas(modifier.size(20.dp)) {
        drawArc(color, startAngle = -90f, sweepAngle = 270f, useCenter = false, style = Stroke(width = 2.dp.toPx()))
    }
}
