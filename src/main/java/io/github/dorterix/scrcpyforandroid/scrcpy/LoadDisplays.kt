/*
 * Runs the displays listing, parses it, replaces the cached displays in listings, logs the count
 * with a preview and returns the list.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

internal suspend fun Scrcpy.loadDisplays(
    listings: Scrcpy.Listings,
): List<Scrcpy.DisplayInfo> {
    val listOutput = executeList(Shared.ListOptions.DISPLAYS)
    val parsed = parseDisplays(listOutput)
    listings.cachedDisplays = parsed
    logListPreview(Shared.ListOptions.DISPLAYS, "displays=${parsed.size}", listOutput)
    return parsed
}
