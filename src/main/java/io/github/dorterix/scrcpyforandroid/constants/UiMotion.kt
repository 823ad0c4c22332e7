/*
 * Holds spring settings; a 0.9 damping ratio sits just under critical, allowing slight overshoot.
 */
package io.github.dorterix.scrcpyforandroid.constants

object UiMotion {
    // 页面切换弹性动画参数
    const val PAGE_SWITCH_STIFFNESS = 700f
    const val PAGE_SWITCH_DAMPING_RATIO = 0.9f
}
