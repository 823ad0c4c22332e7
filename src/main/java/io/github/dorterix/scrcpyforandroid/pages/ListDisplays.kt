/*
 * Returns display info from the scrcpy listings, with refresh set to false.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal suspend fun listDisplays(scrcpy: Scrcpy): List<Scrcpy.DisplayInfo> =
    scrcpy.listings.getDisplays(refresh = false)
