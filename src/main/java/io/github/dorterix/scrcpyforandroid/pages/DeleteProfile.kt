/*
 * Deletes the profile whose id is pending in deletingProfileIdState and rebinds quick-device
 * references to it. If it was the selected profile, the selection falls back to "global". The
 * pending id is cleared either way.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun deleteProfile(
    deletingProfileIdState: MutableState<String?>,
    qdBundleSharedState: State<QuickDevices.Bundle?>,
    selectedProfileIdState: MutableState<String>,
) {
    val profileId = deletingProfileIdState.value ?: return
    val deleted = Storage.scrcpyProfiles.deleteProfile(profileId)
    // If storage reports nothing was deleted, only the pending id is cleared and references and
    // selection stay as they were.
    if (!deleted) {
        deletingProfileIdState.value = null
        return
    }
    rebindDeletedProfileReferences(qdBundleSharedState, profileId)
    // Both the page selection and the runtime connection profile are reset, so neither keeps
    // pointing at a removed id.
    if (selectedProfileIdState.value == profileId) {
        selectedProfileIdState.value = "global"
        AppRuntime.currentConnectionProfileId.value = "global"
    }
    deletingProfileIdState.value = null
}
