/*
 * Builds no NavEntry: it throws an IllegalStateException whose message names the unmatched key.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.navigation3.runtime.NavEntry

internal val UnknownScreenFallback: (Any) -> NavEntry<Any> = { key ->
    error("Unknown screen $key")
}
