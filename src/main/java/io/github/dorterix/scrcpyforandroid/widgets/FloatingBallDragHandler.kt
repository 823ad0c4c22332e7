/*
 * Builds a pointer handler that drags the floating ball and keeps its position as fractions of
 * maxX and maxY rather than as pixels.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal fun floatingBallDragHandler(
    offsetXFraction: MutableFloatState,
    offsetYFraction: MutableFloatState,
    maxX: Dp,
    maxY: Dp,
): PointerInputEventHandler = PointerInputEventHandler {
    // These start from state here and again at each drag start, and they carry the position
    // between onDrag calls.
    var currentXFraction = offsetXFraction.floatValue
    var currentYFraction = offsetYFraction.floatValue
    // Each delta is added in pixels and clamped to 0..max; e.g. with max 200px, fraction 0.5 and
    // delta +150 the position is 250, which is clamped to 200, giving fraction 1.0; a zero max
    // gives fraction 0.
    detectDragGestures(
        onDragStart = {
            currentXFraction = offsetXFraction.floatValue
            currentYFraction = offsetYFraction.floatValue
        },
        onDrag = { change, dragAmount ->
            change.consume()
            val newXPx = (maxX.toPx() * currentXFraction + dragAmount.x).coerceIn(0f, maxX.toPx())
            val newYPx = (maxY.toPx() * currentYFraction + dragAmount.y).coerceIn(0f, maxY.toPx())
            val newXFraction = if (maxX > 0.dp) newXPx / maxX.toPx() else 0f
            val newYFraction = if (maxY > 0.dp) newYPx / maxY.toPx() else 0f
            currentXFraction = newXFraction
            currentYFraction = newYFraction
            offsetXFraction.floatValue = newXFraction
            offsetYFraction.floatValue = newYFraction
        },
    )
}
