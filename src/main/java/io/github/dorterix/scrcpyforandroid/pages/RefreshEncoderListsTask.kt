/*
 * A suspend wrapper that passes each argument by name to refreshEncoderLists, which does the video
 * and audio encoder work. This layer adds no logic of its own and returns when that call does.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

/**
 * Current selections and their option lists come in as plain values. The only outputs this
 * signature offers are the six callbacks for option lists, type maps and selections, so the caller
 * must have those callbacks write to its own state.
 */
internal suspend fun refreshEncoderListsTask(
    serverRemotePath: String,
    adbConnected: MutableState<Boolean>,
    nativeCore: NativeCoreFacade,
    customServerUri: String,
    onVideoEncoderOptionsChange: (List<String>) -> Unit,
    onAudioEncoderOptionsChange: (List<String>) -> Unit,
    onVideoEncoderTypeMapChange: (Map<String, String>) -> Unit,
    onAudioEncoderTypeMapChange: (Map<String, String>) -> Unit,
    videoEncoder: String,
    videoEncoderOptions: List<String>,
    onVideoEncoderChange: (String) -> Unit,
    audioEncoder: String,
    audioEncoderOptions: List<String>,
    onAudioEncoderChange: (String) -> Unit,
    eventLog: SnapshotStateList<String>,
) {
    refreshEncoderLists(
        serverRemotePath = serverRemotePath,
        adbConnected = adbConnected,
        nativeCore = nativeCore,
        customServerUri = customServerUri,
        onVideoEncoderOptionsChange = onVideoEncoderOptionsChange,
        onAudioEncoderOptionsChange = onAudioEncoderOptionsChange,
        onVideoEncoderTypeMapChange = onVideoEncoderTypeMapChange,
        onAudioEncoderTypeMapChange = onAudioEncoderTypeMapChange,
        videoEncoder = videoEncoder,
        videoEncoderOptions = videoEncoderOptions,
        onVideoEncoderChange = onVideoEncoderChange,
        audioEncoder = audioEncoder,
        audioEncoderOptions = audioEncoderOptions,
        onAudioEncoderChange = onAudioEncoderChange,
        eventLog = eventLog,
    )
}
