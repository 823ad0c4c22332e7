/*
 * Reorders stored scrcpy profiles by moving one from fromIndex to toIndex.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun moveScrcpyProfile(
    fromIndex: Int,
    toIndex: Int,
) {
    Storage.scrcpyProfiles.moveProfile(fromIndex, toIndex)
}
