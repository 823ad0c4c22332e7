/*
 * Bundles push and pop callbacks for root screens and exposes them to composables through a
 * composition local.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.staticCompositionLocalOf

class RootNavigator(
    val push: (RootScreen) -> Unit,
    val pop: () -> Unit,
)

val LocalRootNavigator = staticCompositionLocalOf<RootNavigator> {
    /**
     * Reading the local without a provider throws.
     */
    error("No RootNavigator provided")
}
