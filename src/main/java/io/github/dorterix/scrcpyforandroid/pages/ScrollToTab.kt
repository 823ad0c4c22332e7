/*
 * Animates a pager to a tab's page with a spring tuned by UiMotion's page-switch damping ratio and
 * stiffness.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.animation.core.spring
import androidx.compose.foundation.pager.PagerState
import io.github.dorterix.scrcpyforandroid.constants.UiMotion

internal suspend fun PagerState.scrollToTab(tab: MainTabDestination) {
    // The ordinal is the page index, so Files scrolls to page 1; the call suspends until the
    // animation finishes.
    animateScrollToPage(tab.ordinal, animationSpec = spring(
        dampingRatio = UiMotion.PAGE_SWITCH_DAMPING_RATIO,
        stiffness = UiMotion.PAGE_SWITCH_STIFFNESS,
    ))
}
