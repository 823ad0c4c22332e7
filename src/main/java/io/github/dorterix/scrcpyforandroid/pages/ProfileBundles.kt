package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage

/**
 * Stores the options screen's [bundle] as the options of [profileId] ("global": the global options,
 * any other id a profile). The record file name stays as stored: only the record screen changes it,
 * and its saves may land while this one is on its way.
 */
internal suspend fun saveBundleForProfile(profileId: String, bundle: ScrcpyOptions.Bundle) =
    updateBundleForProfile(profileId) { bundle.copy(recordFilename = recordFilename) }

/** Stores the record screen's options (the record file name) of [soBundle]; the other options stay as stored. */
internal suspend fun saveRecordBundleForProfile(profileId: String, soBundle: ScrcpyOptions.Bundle) =
    updateBundleForProfile(profileId) { copy(recordFilename = soBundle.recordFilename) }

internal suspend fun updateBundleForProfile(profileId: String, transform: ScrcpyOptions.Bundle.() -> ScrcpyOptions.Bundle) {
    if (profileId == "global") {
        Storage.scrcpyOptions.updateBundle(transform)
    } else {
        Storage.scrcpyProfiles.updateBundle(profileId, transform)
    }
}

/** Binds the quick device of the connected device to [profileId]; without a connected device nothing changes. */
internal suspend fun bindCurrentConnectedDevice(qdBundleState: State<QuickDevices.Bundle?>, profileId: String) {
    val target = NativeAdbService.currentTarget ?: return
    rebindQuickDevices(qdBundleState, profileId) { it.matchesAddress(target) }
}

/** Quick devices bound to the deleted [profileId] go back to the global options. */
internal suspend fun rebindDeletedProfileReferences(qdBundleState: State<QuickDevices.Bundle?>, profileId: String) =
    rebindQuickDevices(qdBundleState, "global") { it.scrcpyProfileId == profileId }

private suspend fun rebindQuickDevices(
    qdBundleState: State<QuickDevices.Bundle?>,
    profileId: String,
    matches: (DeviceShortcut) -> Boolean,
) {
    val bundle = qdBundleState.value ?: return
    val shortcuts = DeviceShortcuts.unmarshalFrom(bundle.quickDevicesList)
    if (shortcuts.none(matches)) return
    val rebound = DeviceShortcuts(shortcuts.map { if (matches(it)) it.copy(scrcpyProfileId = profileId) else it })
    Storage.quickDevices.saveBundle(bundle.copy(quickDevicesList = rebound.marshalToString()))
}
