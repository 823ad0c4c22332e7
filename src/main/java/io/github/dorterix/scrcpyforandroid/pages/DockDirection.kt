/*
 * Four docking directions, each tagged with its arrow.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal enum class DockDirection {
    LEFT_TO_RIGHT, // →|
    RIGHT_TO_LEFT, // ←|
    TOP_TO_BOTTOM, // ↓
    BOTTOM_TO_TOP, // ↑
}
