/*
 * Lists the root navigation destinations as NavKey values; sealing lets when-checks over them be
 * exhaustive.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.navigation3.runtime.NavKey

@Suppress("unused")
sealed interface RootScreen : NavKey {
    data object Home : RootScreen
    data object Advanced : RootScreen
    data object VirtualButtonOrder : RootScreen
    /**
     * As a data class, two keys with the same profileId compare equal.
     */
    data class ScrcpyOptionRecord(val profileId: String) : RootScreen
    data object About : RootScreen
    data object FullscreenControl : RootScreen
}
