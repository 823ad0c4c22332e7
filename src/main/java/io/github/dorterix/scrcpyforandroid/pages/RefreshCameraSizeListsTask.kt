/*
 * A suspend wrapper that passes each argument unchanged, by name, to refreshCameraSizeLists and
 * returns when that call returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

/**
 * Results can only come back through the two callbacks, since nothing is returned.
 * cameraSizePreset is a String read when the call is made, so later edits to the preset are not
 * seen here.
 */
internal suspend fun refreshCameraSizeListsTask(
    serverRemotePath: String,
    adbConnected: MutableState<Boolean>,
    nativeCore: NativeCoreFacade,
    customServerUri: String,
    onCameraSizeOptionsChange: (List<String>) -> Unit,
    cameraSizePreset: String,
    onCameraSizePresetChange: (String) -> Unit,
    eventLog: SnapshotStateList<String>,
) {
    refreshCameraSizeLists(
        serverRemotePath = serverRemotePath,
        adbConnected = adbConnected,
        nativeCore = nativeCore,
        customServerUri = customServerUri,
        onCameraSizeOptionsChange = onCameraSizeOptionsChange,
        cameraSizePreset = cameraSizePreset,
        onCameraSizePresetChange = onCameraSizePresetChange,
        eventLog = eventLog,
    )
}
