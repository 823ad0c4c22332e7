/*
 * Groups a device name, a width, a height and a codec string into one immutable value with
 * data-class equality.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal data class FullscreenControlLaunch(
    val deviceName: String,
    val width: Int,
    val height: Int,
    val codec: String,
)
