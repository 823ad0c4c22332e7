/*
 * Turns each emitted scroll value into 0–1 progress fractions for the version code and project
 * name, written into shared Compose float states. The thresholds come from Y positions supplied by
 * the caller, and the first positive logo-area Y is kept.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

internal class AboutContentProgressCollector(
    private val lazyListState: LazyListState,
    private val projectNameProgress: MutableFloatState,
    private val versionCodeProgress: MutableFloatState,
    private val initialLogoAreaY: MutableFloatState,
    private val logoAreaY: MutableFloatState,
    private val versionCodeY: MutableFloatState,
    private val projectNameY: MutableFloatState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val alphaScrollAnchor = value
        // Once the first list item has scrolled off, both elements are fully progressed.
        if (lazyListState.firstVisibleItemIndex > 0) {
            projectNameProgress.floatValue = 1f
            versionCodeProgress.floatValue = 1f
            return
        }

        // The value is kept only once, so later layout changes don't move the thresholds.
        if (initialLogoAreaY.floatValue == 0f && logoAreaY.floatValue > 0f) {
            initialLogoAreaY.floatValue = logoAreaY.floatValue
        }

        val versionStart = (initialLogoAreaY.floatValue.takeIf { it > 0f }
            ?: logoAreaY.floatValue) - versionCodeY.floatValue
        val projectStart = versionCodeY.floatValue - projectNameY.floatValue
        val versionTail = versionStart * 0.5f

        // With logo 400, version 200 and name 150, versionStart is 200 and the tail is 100, so a
        // value of 150 gives 0.5. The name reaches 0.5 at 225.
        versionCodeProgress.floatValue =
            ((alphaScrollAnchor - versionTail) / (versionStart - versionTail).coerceAtLeast(1f))
                .coerceIn(0f, 1f)
        // Both divisors are floored at 1, so a zero gap never divides by zero.
        projectNameProgress.floatValue =
            ((alphaScrollAnchor - versionStart) / projectStart.coerceAtLeast(1f))
                .coerceIn(0f, 1f)
    }
}
