package io.github.dorterix.scrcpyforandroid.pages.effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos

enum class DeviceType { PHONE }

/**
 * The background effect's palette: three sets of four RGBA colours (16 floats each) that the
 * background blends through, one step every [colorInterpPeriod] * 500 ms.
 */
class BgEffectConfig(
    val colorInterpPeriod: Float,
    val colors1: FloatArray,
    val colors2: FloatArray,
    val colors3: FloatArray,
) {
    companion object {
        fun get(deviceType: DeviceType, isDark: Boolean, isOs3Effect: Boolean): BgEffectConfig {
            // deviceType has a single value, so every device gets the phone's palette.
            val base = if (isOs3Effect) OS3 else OS2
            return BgEffectConfig(
                colorInterpPeriod = if (isOs3Effect) 4f else 6f,
                colors1 = base[0].shade(isDark),
                colors2 = base[1].shade(isDark),
                colors3 = base[2].shade(isDark),
            )
        }

        private val OS3 = listOf(
            floatArrayOf(0.22f, 0.55f, 1f, 1f, 0.56f, 0.78f, 1f, 1f, 0.95f, 0.78f, 0.95f, 1f, 0.4f, 0.85f, 0.95f, 1f),
            floatArrayOf(0.35f, 0.62f, 1f, 1f, 0.7f, 0.9f, 1f, 1f, 0.98f, 0.86f, 0.9f, 1f, 0.55f, 0.9f, 0.85f, 1f),
            floatArrayOf(0.45f, 0.5f, 1f, 1f, 0.8f, 0.75f, 1f, 1f, 1f, 0.9f, 0.8f, 1f, 0.6f, 0.95f, 1f, 1f),
        )
        private val OS2 = listOf(
            floatArrayOf(1f, 0.8f, 0.6f, 1f, 1f, 0.9f, 0.7f, 1f, 0.9f, 0.95f, 1f, 1f, 0.85f, 0.9f, 1f, 1f),
            floatArrayOf(1f, 0.85f, 0.7f, 1f, 0.95f, 0.95f, 0.8f, 1f, 0.85f, 0.92f, 1f, 1f, 0.9f, 0.85f, 1f, 1f),
            floatArrayOf(0.95f, 0.75f, 0.65f, 1f, 1f, 0.88f, 0.75f, 1f, 0.9f, 0.9f, 1f, 1f, 0.8f, 0.9f, 0.95f, 1f),
        )

        /** Dark mode keeps the hue at a third of the brightness. */
        private fun FloatArray.shade(isDark: Boolean) =
            if (!isDark) copyOf() else FloatArray(size) { if (it % 4 == 3) this[it] else this[it] / 3f }
    }
}

/** Seconds since the first frame, advancing every frame while [running]; the returned reader does not recompose. */
@Composable
fun rememberFrameTimeSeconds(running: Boolean): () -> Float {
    val seconds = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(running) {
        if (!running) return@LaunchedEffect
        val start = withFrameNanos { it } - (seconds.floatValue * 1e9f).toLong()
        while (true) {
            withFrameNanos { seconds.floatValue = (it - start) / 1e9f }
        }
    }
    return { seconds.floatValue }
}
