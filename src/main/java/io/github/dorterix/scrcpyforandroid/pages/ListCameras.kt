/*
 * Returns camera info from the scrcpy listings, with refresh set to false.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal suspend fun listCameras(scrcpy: Scrcpy): List<Scrcpy.CameraInfo> =
    scrcpy.listings.getCameras(refresh = false)
