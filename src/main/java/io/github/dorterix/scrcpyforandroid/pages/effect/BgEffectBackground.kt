/*
 * Draws an animated shader gradient behind composable content, or falls back to a plain Box when
 * runtime shaders are unsupported. A theme-dependent config supplies colour sets, and while the
 * background is dynamic a coroutine springs colorStage forward one whole step per period. Each
 * draw fills the surface colour, blends the two colour sets next to the current stage, and feeds
 * resolution, preset, colours and frame time to the painter before painting its brush underneath
 * the content.
 */
package io.github.dorterix.scrcpyforandroid.pages.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import top.yukonga.miuix.kmp.blur.isRuntimeShaderSupported
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun BgEffectBackground(
    dynamicBackground: Boolean,
    modifier: Modifier = Modifier,
    bgModifier: Modifier = Modifier,
    isFullSize: Boolean = false,
    effectBackground: Boolean = true,
    isOs3Effect: Boolean = true,
    alpha: () -> Float = { 1f },
    content: @Composable BoxScope.() -> Unit,
) {
    // Shader support is checked once and kept for the life of this composition.
    val isSupport = remember { isRuntimeShaderSupported() }

    if (!isSupport) {
        Box(modifier = modifier, content = content)
        return
    }

    Box(modifier = modifier) {
        val surface = MiuixTheme.colorScheme.surface

        val painter = remember(isOs3Effect) { BgEffectPainter(isOs3Effect) }

        val time = rememberFrameTimeSeconds(dynamicBackground)

        val colorStage = remember { Animatable(0f) }

        // The theme counts as dark when the background luminance is below half.
        val isDark = MiuixTheme.colorScheme.background.luminance() < 0.5f

        val deviceType = DeviceType.PHONE

        val config = remember(isDark, isOs3Effect) { BgEffectConfig.get(deviceType, isDark, isOs3Effect) }

        // Periodically step the colour stage forward while the background is dynamic
        LaunchedEffect(dynamicBackground, config) {
            if (!dynamicBackground) return@LaunchedEffect
            var target = 1f
            while (isActive) {
                // The wait is colorInterpPeriod × 500 ms, so a period of 4 waits 2000 ms. The
                // target keeps growing, and the draw step wraps it with modulo 4.
                delay((config.colorInterpPeriod * 500f).toLong())
                colorStage.animateTo(target, spring(0.9f, 35f))
                target += 1f
            }
        }

        // Keying on isOs3Effect rebuilds the Canvas whenever the painter is replaced.
        key(isOs3Effect) {
            Canvas(
                Modifier
                    .fillMaxSize()
                    .then(bgModifier)
            ) {
                drawRect(color = surface)
                if (effectBackground) {
                    painter.updateResolution(size.width, size.height)

                    // Unless full size is requested, the render scale is 78% of the canvas height.
                    val downScale = if (isFullSize) size.height else size.height * 0.78f

                    val current = colorStage.value
                    val curIdx = current.toInt()
                    val frac = current - curIdx

                    // Stages cycle through colors2, colors1, colors2, colors3, so indexes 0 and 2
                    // share colors2.
                    fun getColors(idx: Int): FloatArray = when (idx % 4) {
                        1 -> config.colors1
                        3 -> config.colors3
                        else -> config.colors2
                    }

                    val fromC = getColors(curIdx)
                    val toC = getColors(curIdx + 1)

                    // For example, stage 2.25 blends colors2 toward colors3 by 0.25 across all 16
                    // floats.
                    val c = FloatArray(16) { fromC[it] + (toC[it] - fromC[it]) * frac }

                    painter.updatePresetIfNeeded(
                        resScale = downScale,
                        screenHeight = size.height,
                        screenWidth = size.width,
                        isDarkMode = isDark,
                    )
                    painter.updateColors(c)
                    painter.updateAnimTime(time())

                    drawRect(brush = painter.brush, alpha = alpha())
                }
            }
        }

        // Content is placed after the Canvas, so it draws on top of the effect.
        content()
    }
}
