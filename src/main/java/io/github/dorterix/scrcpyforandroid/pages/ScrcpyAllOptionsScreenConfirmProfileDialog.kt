/*
 * Finishes a profile dialog according to its mode: with no mode it only resets the dialog state,
 * Rename renames the target profile, and Create saves the selected profile's bundle and then
 * builds a new profile from a copy source. Each path that completes clears the target id, points
 * the copy source at the selected profile and closes the dialog.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyProfiles
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun confirmProfileDialog(
    soBundleState: MutableState<ScrcpyOptions.Bundle>,
    copySourceProfileId: String?,
    input: String,
    activeProfileDialogState: MutableState<ProfileDialogMode?>,
    selectedProfileIdState: MutableState<String>,
    soBundleSharedState: State<ScrcpyOptions.Bundle>,
    scrcpyProfilesState: State<ScrcpyProfiles.State>,
    qdBundleSharedState: State<QuickDevices.Bundle>,
    profileDialogTargetIdState: MutableState<String?>,
    profileDialogCopySourceIdState: MutableState<String?>,
) {
    // Only Create falls through to the creation code below; the null and Rename branches return
    // early.
    when (activeProfileDialogState.value) {
        null -> {
            profileDialogTargetIdState.value = null
            profileDialogCopySourceIdState.value = selectedProfileIdState.value
            activeProfileDialogState.value = null
            return
        }

        // Stores the editor bundle under the currently selected profile before selection moves to
        // the new profile.
        ProfileDialogMode.Create -> {
            saveBundleForProfile(
                selectedProfileIdState.value,
                soBundleState.value
            )
        }

        ProfileDialogMode.Rename -> {
            // With no target id, the function returns and leaves every dialog state unchanged.
            val targetId = profileDialogTargetIdState.value ?: return
            Storage.scrcpyProfiles.renameProfile(targetId, input)
            profileDialogTargetIdState.value = null
            profileDialogCopySourceIdState.value = selectedProfileIdState.value
            activeProfileDialogState.value = null
            return
        }
    }

    // Example: "global" takes the shared bundle, an id missing from the profile list also falls
    // back to the shared bundle, and a null copy source gives the default bundle.
    val sourceBundle =
        copySourceProfileId?.let { profileId ->
            when {
                // The selected profile is copied from the editor bundle, not from the stored list.
                profileId == selectedProfileIdState.value ->
                    soBundleState.value

                profileId == "global" ->
                    soBundleSharedState.value

                else -> scrcpyProfilesState.value.profiles
                    .firstOrNull { it.id == profileId }
                    ?.bundle ?: soBundleSharedState.value
            }
        } ?: ScrcpyOptions.defaultBundle()

    val profile = Storage.scrcpyProfiles.createProfile(input, sourceBundle)
    // Selection moves first, so the copy-source reset below records the new profile's id.
    selectedProfileIdState.value = profile.id
    bindCurrentConnectedDevice(qdBundleSharedState, profile.id)
    AppRuntime.currentConnectionProfileId.value = profile.id
    profileDialogTargetIdState.value = null
    profileDialogCopySourceIdState.value = selectedProfileIdState.value
    activeProfileDialogState.value = null
}
