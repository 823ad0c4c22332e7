/*
 * Wraps navigation3's defaultContentKey as a plain function value that maps any key to its content
 * key.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.navigation3.runtime.defaultContentKey

private val DefaultContentKeyFunction: (Any) -> Any = { key: Any -> defaultContentKey(key) }
