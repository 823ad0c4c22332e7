/*
 * Stores the given index in a shared Compose int state so readers recompose.
 */
package io.github.dorterix.scrcpyforandroid.ui.component

import androidx.compose.runtime.MutableIntState

internal suspend fun updateCurrentIndex(
    currentIndex: MutableIntState,
    index: Int,
) {
    currentIndex.intValue = index
}
