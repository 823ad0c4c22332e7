/*
 * Picks the scrcpy options bundle to use for the connected profile id.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyProfiles

internal fun resolveConnectedScrcpyBundle(
    connectedProfileId: String,
    baseBundle: ScrcpyOptions.Bundle,
    profileState: ScrcpyProfiles.State,
): ScrcpyOptions.Bundle = if (connectedProfileId == "global") {
    baseBundle
} else {
    // An id with no matching profile also falls back to baseBundle.
    profileState.profiles.find { it.id == connectedProfileId }?.bundle ?: baseBundle
}
