/*
 * Lists device apps, caches them in listings both as a list and as a map keyed by package name,
 * and returns the parsed list.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

internal suspend fun Scrcpy.loadApps(
    listings: Scrcpy.Listings,
): List<Scrcpy.AppInfo> {
    val listOutput = executeList(Shared.ListOptions.APPS)
    val parsed = parseApps(listOutput)
    listings.cachedApps = parsed
    listings.cachedAppsByPackage = parsed.associateBy { it.packageName }
    // Relabel already cached recent tasks with the freshly loaded app labels
    listings.cachedRecentTasks = listings.cachedRecentTasks?.map {
        // A task whose package is not in the new map gets a null label.
        it.copy(label = listings.cachedAppsByPackage[it.packageName]?.label)
    }
    logListPreview(Shared.ListOptions.APPS, "apps=${parsed.size}", listOutput)
    return parsed
}
