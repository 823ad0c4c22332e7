package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun saveAppSettingsJob(asBundleLatest: State<AppSettings.Bundle>) {
    // Reads the State when the job runs, so the newest bundle is saved rather than one captured at
    // launch.
    Storage.appSettings.saveBundle(asBundleLatest.value)
}

/** saveAppSettingsJob for a State whose type its holder does not name; it holds an AppSettings.Bundle. */
@Suppress("UNCHECKED_CAST")
internal suspend fun saveAppSettingsJobUnchecked(asBundleLatest: State<*>) = saveAppSettingsJob(asBundleLatest as State<AppSettings.Bundle>)
