/*
 * Springs an offset animation back to zero without bounce, suspending until it settles or the
 * animation is interrupted.
 */
package io.github.dorterix.scrcpyforandroid.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.settleOffset(
    offsetAnimation: Animatable<Float, AnimationVector1D>,
) {
    // The arguments are damping ratio, stiffness 300, and visibility threshold 0.5, so the spring
    // ends within half a unit of zero.
    offsetAnimation.animateTo(
        0f,
        spring(Spring.DampingRatioNoBouncy, 300f, 0.5f),
    )
}
