/*
 * Saved list scroll state: the first visible item's index and its offset.
 */
package io.github.dorterix.scrcpyforandroid.pages

data class FileManagerScrollPosition(val index: Int, val offset: Int)
