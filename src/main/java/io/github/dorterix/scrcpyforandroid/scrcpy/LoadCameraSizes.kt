/*
 * Lists camera sizes, caches them sorted by the number before 'x' in descending order, logs a
 * preview and returns them.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

internal suspend fun Scrcpy.loadCameraSizes(
    listings: Scrcpy.Listings,
): List<String> {
    val listOutput = executeList(Shared.ListOptions.CAMERA_SIZES)
    val parsed = parseCameraSizes(listOutput)
        .sortedByDescending {
            // Entries without a parsable number count as 0, so they sort after any positive size.
            it.substringBefore('x').toIntOrNull() ?: 0
        }
    listings.cachedCameraSizes = parsed
    logListPreview(Shared.ListOptions.CAMERA_SIZES, "sizes=${parsed.size}", listOutput)
    return parsed
}
