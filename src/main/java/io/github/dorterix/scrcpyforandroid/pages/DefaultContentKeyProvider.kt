/*
 * Function object that maps any key through Navigation 3's defaultContentKey.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.navigation3.runtime.defaultContentKey

internal object DefaultContentKeyProvider : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}
