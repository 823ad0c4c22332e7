// Stand-in for the About page's background-effect renderer (a runtime-shader painter, which is not
// rebuilt here): it paints the configuration's current colours as a plain gradient.
package io.github.dorterix.scrcpyforandroid.pages.effect

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

class BgEffectPainter(private val isOs3Effect: Boolean) {
    private var width = 1f
    private var height = 1f
    private var colors = FloatArray(16)

    /** A gradient through the four colours, top to bottom (OS3) or corner to corner. */
    val brush: Brush
        get() = Brush.linearGradient(
            colors = List(4) { Color(colors[it * 4], colors[it * 4 + 1], colors[it * 4 + 2], colors[it * 4 + 3]) },
            start = Offset.Zero,
            end = if (isOs3Effect) Offset(0f, height) else Offset(width, height),
        )

    fun updateResolution(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    fun updatePresetIfNeeded(resScale: Float, screenHeight: Float, screenWidth: Float, isDarkMode: Boolean) = Unit

    fun updateColors(colors: FloatArray) {
        this.colors = colors.copyOf(16).map { it.coerceIn(0f, 1f) }.toFloatArray()
    }

    fun updateAnimTime(seconds: Float) = Unit
}
