/*
 * Moves a damped drag animation to an index, then reports that index.
 */
package io.github.dorterix.scrcpyforandroid.ui.component

import io.github.dorterix.scrcpyforandroid.ui.component.miuix.animation.DampedDragAnimation

internal suspend fun selectAndAnimate(
    dampedDragAnimation: DampedDragAnimation,
    onSelected: (Int) -> Unit,
    index: Int,
) {
    dampedDragAnimation.animateToValue(index)
    // Runs only after animateToValue returns.
    onSelected(index)
}
