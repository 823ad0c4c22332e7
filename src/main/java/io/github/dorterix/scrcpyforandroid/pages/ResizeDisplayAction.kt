/*
 * Holds a fixed width and height, and each invocation asks Scrcpy to resize the display to those
 * values.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class ResizeDisplayAction(
    private val scrcpy: Scrcpy,
    private val width: Int,
    private val height: Int,
) {
    suspend operator fun invoke() {
        scrcpy.resizeDisplay(width, height)
    }
}
