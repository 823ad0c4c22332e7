package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun deleteProfile(
    deletingProfileIdDelegate: MutableState<String?>,
    qdBundleSharedDelegate: State<QuickDevices.Bundle?>,
    selectedProfileIdDelegate: MutableState<String>,
) {
    // Nothing pending means nothing to delete, and no state changes.
    val profileId = deletingProfileIdDelegate.value ?: return
    val deleted = Storage.scrcpyProfiles.deleteProfile(profileId)
    // A failed delete only clears the pending id, leaving references and selection untouched.
    if (!deleted) {
        deletingProfileIdDelegate.value = null
        return
    }
    rebindDeletedProfileReferences(qdBundleSharedDelegate, profileId)
    // Deleting the selected profile falls back to "global" for both selection and runtime.
    if (selectedProfileIdDelegate.value == profileId) {
        selectedProfileIdDelegate.value = "global"
        AppRuntime.currentConnectionProfileId.value = "global"
    }
    deletingProfileIdDelegate.value = null
}
