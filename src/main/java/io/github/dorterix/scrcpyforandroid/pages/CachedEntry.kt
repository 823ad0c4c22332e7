/*
 * Looks up a cached directory listing by key, null when absent.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

internal fun cachedEntry(
    cache: Map<String, List<RemoteFileEntry>>,
    cacheKey: String,
): List<RemoteFileEntry>? = cache[cacheKey]
