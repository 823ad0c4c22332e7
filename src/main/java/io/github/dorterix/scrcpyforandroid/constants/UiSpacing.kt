package io.github.dorterix.scrcpyforandroid.constants

import androidx.compose.ui.unit.dp

object UiSpacing {
    // 基础间距阶梯 (dp scale)
    val Tiny = 2.dp
    val Small = 4.dp
    val medium = 8.dp
    val PageItem = 12.dp
    val large = 16.dp
    val popupHorizontal = 20.dp

    /**
     * These alias PageItem, so changing PageItem moves all of them.
     */
    val PageHorizontal = PageItem
    val PageVertical = PageItem

    /** section 标题左部间距 */
    val SectionTitleLeadingGap = medium

    // Section 标题间距
    val SectionTitleStart = PageItem
    val SectionTitleTop = PageItem
    /**
     * Sits between Small and medium, outside the base step scale.
     */
    val SectionTitleBottom = 6.dp
    val FieldLabelBottom = Small
    val Content = PageItem
    val contentVertical = PageItem
    val contentHorizontal = PageItem
    val CardTitle = large

    // 页面尾部
    val pageBottom = 64.dp
    val sheetBottom = large
}
