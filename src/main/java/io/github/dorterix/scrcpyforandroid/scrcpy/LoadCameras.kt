/*
 * Runs the cameras listing, parses it, stores the result in the camera cache of listings, logs a
 * count with a preview and returns the list.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

internal suspend fun Scrcpy.loadCameras(
    listings: Scrcpy.Listings,
): List<Scrcpy.CameraInfo> {
    val listOutput = executeList(Shared.ListOptions.CAMERAS)
    val parsed = parseCameras(listOutput)
    listings.cachedCameras = parsed
    logListPreview(Shared.ListOptions.CAMERAS, "cameras=${parsed.size}", listOutput)
    return parsed
}
