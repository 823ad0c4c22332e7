/*
 * Turns a profile id into the name shown for that profile.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyProfiles

internal fun resolveConnectedScrcpyProfileName(
    profileId: String,
    profileState: ScrcpyProfiles.State,
): String = profileState.profiles.firstOrNull { it.id == profileId }?.name
    ?: AppRuntime.stringResource(ScrcpyOptions.GLOBAL_PROFILE_NAME_RES_ID)
