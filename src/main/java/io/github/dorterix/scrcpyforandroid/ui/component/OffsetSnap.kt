/*
 * Shifts an offset animation at once by a drag's horizontal delta, cancelling any running
 * animation.
 */
package io.github.dorterix.scrcpyforandroid.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.CoroutineScope

/**
 * Only dragAmount.x is used, so value 10 with drag (-4, 7) snaps to 6.
 */
internal suspend fun CoroutineScope.snapOffset(
    offsetAnimation: Animatable<Float, AnimationVector1D>,
    dragAmount: Offset,
) = offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
