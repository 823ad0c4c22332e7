/*
 * Passes the selected profile id and options bundle, both read from Compose State at call time, to
 * the supplied save callback.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

internal suspend fun saveProfileBundle(
    onSaveBundleForProfile: suspend (profileId: String, bundle: ScrcpyOptions.Bundle) -> Unit,
    selectedProfileIdLatest: State<String>,
    soBundleLatest: State<ScrcpyOptions.Bundle>,
) = onSaveBundleForProfile(selectedProfileIdLatest.value, soBundleLatest.value)
