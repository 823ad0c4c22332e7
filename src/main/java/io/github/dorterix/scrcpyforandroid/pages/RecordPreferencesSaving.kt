/*
 * Saves a profile's recording options through saveRecordBundleForProfile, passing either the
 * current bundle unchanged or a copy with a new record filename.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

/**
 * The State is read when the call runs, so the caller gets the bundle current at that moment, not
 * one captured earlier.
 */
suspend fun saveRecordBundle(profileId: String, soBundleLatest: State<ScrcpyOptions.Bundle>) {
    saveRecordBundleForProfile(
        profileId = profileId,
        soBundle = soBundleLatest.value,
    )
}

suspend fun saveRecordFilename(
    profileId: String,
    trimmed: String,
    soBundleLatest: State<ScrcpyOptions.Bundle>,
) {
    // Only recordFilename changes; every other field comes from the bundle current at call time.
    saveRecordBundleForProfile(
        profileId = profileId,
        soBundle = soBundleLatest.value.copy(recordFilename = trimmed),
    )
}
