/*
 * Holds the suspend steps that a connect or a disconnect goes through, each working on Compose
 * state objects the caller passes in. runAdbConnect wraps an action with the connecting flag,
 * logging, and a snackbar on failure; connectWithTimeout makes the ADB connection on the worker
 * dispatcher and turns any failure into false. After a connect, handleAdbConnected publishes the
 * target, reads the device's SDK level to switch off audio or camera choices it cannot serve, then
 * refreshes the encoder and camera-size lists. disconnectAdbConnection stops scrcpy and ADB on the
 * worker dispatcher, then resets that same state on the caller's context.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import top.yukonga.miuix.kmp.basic.SnackbarHostState

// The steps that AdbConnectAction, DeviceShortcutAction and disconnectAdbTarget run. The app keeps
// one event log, EventLogger; eventLog is the page's handle on it.

/** The name shown for the device at [host]:[port]: its quick device's name, else the address. */
internal fun quickDeviceLabel(quickDevices: List<DeviceShortcut>, host: String, port: Int): String =
    quickDevices.firstOrNull { it.host == host && it.port == port }?.name?.takeIf { it.isNotBlank() } ?: "$host:$port"

/** Logs [message] at [severity] (android.util.Log's priorities) to the app's event log. */
internal fun logEvent(eventLog: SnapshotStateList<String>, message: String, severity: Int) {
    EventLogger.logEvent(message, severity)
}

/** Launches [action] in [scope] with [adbConnecting] set; a failure is logged and shown under [logLabel]. */
internal fun runAdbConnect(
    scope: CoroutineScope,
    adbConnecting: MutableState<Boolean>,
    eventLog: SnapshotStateList<String>,
    snack: SnackbarHostState,
    logLabel: String,
    onComplete: () -> Unit,
    action: suspend () -> Unit,
) {
    // The launched job owns the whole attempt; the caller returns at once and learns of the end
    // only through onComplete.
    scope.launch {
        // Set before the action runs, so the UI sees the attempt as running for its whole span.
        adbConnecting.value = true
        try {
            action()
        } catch (e: CancellationException) {
            // A cancelled job is logged as a warning under logLabel and gets no snackbar.
            logEvent(eventLog, AppRuntime.stringResource(R.string.vm_label_cancelled, logLabel), Log.WARN)
        } catch (e: Exception) {
            // A blank or missing message falls back to the exception's class name, so an
            // IOException with no message is reported as "IOException".
            val detail = e.message?.takeUnless { it.isBlank() } ?: e.javaClass.simpleName
            logEvent(eventLog, AppRuntime.stringResource(R.string.vm_label_failed, logLabel, detail), Log.ERROR)
            // The same text goes to the log at error level and to a snackbar; showSnackbar
            // suspends, so the finally block runs only after it returns.
            snack.showSnackbar(AppRuntime.stringResource(R.string.vm_label_failed, logLabel, detail))
        } finally {
            // The flag is cleared and onComplete called on success, failure and cancellation
            // alike.
            adbConnecting.value = false
            onComplete()
        }
    }
}

/** Connects to [host]:[port] on [workerDispatcher]; false when it fails or takes longer than ADB_CONNECT_TIMEOUT_MS. */
internal suspend fun connectWithTimeout(
    workerDispatcher: ExecutorCoroutineDispatcher,
    nativeCore: NativeCoreFacade,
    host: String,
    port: Int,
): Boolean = runCatching {
    // withTimeout throws TimeoutCancellationException after ADB_CONNECT_TIMEOUT_MS; runCatching
    // catches it along with any other exception, so a slow connect and a refused one both return
    // false.
    withContext(workerDispatcher) { withTimeout(ADB_CONNECT_TIMEOUT_MS) { NativeAdbService.connect(host, port) } }
}.isSuccess

/** Disconnects [currentTarget] while it is connected, and lets keep-alive reconnect [connectHost] again. */
internal suspend fun disconnectCurrentTargetBeforeConnecting(
    currentTarget: ConnectionTarget?,
    sessionReconnectBlacklistHosts: MutableSet<String>,
    adbConnected: MutableState<Boolean>,
    eventLog: SnapshotStateList<String>,
    adbWorkerDispatcher: ExecutorCoroutineDispatcher,
    scope: CoroutineScope,
    nativeCore: NativeCoreFacade,
    currentTargetHost: MutableState<String>,
    currentTargetPort: MutableIntState,
    audioForwardingSupported: MutableState<Boolean?>,
    cameraMirroringSupported: MutableState<Boolean?>,
    sessionInfo: MutableState<ScrcpySessionInfo?>,
    statusLine: MutableState<String>,
    connectedDeviceLabel: MutableState<String>,
    context: Context,
    quickDevices: SnapshotStateList<DeviceShortcut>,
    snack: SnackbarHostState,
    connectHost: String,
    connectPort: Int,
) {
    // Only a live connection is torn down; with no target, or with one already marked
    // disconnected, the step goes straight to the blacklist update.
    if (currentTarget != null && adbConnected.value) {
        val (host, port) = currentTarget
        // A target not saved as a quick device gets a shortcut built on the spot, with an empty id
        // and the target's host and port.
        val device = quickDevices.firstOrNull { it.matchesAddress(currentTarget) }
            ?: DeviceShortcut(id = "", host = host, port = port)
        // disconnectAdbTarget returns an action, and the trailing call runs it at once.
        disconnectAdbTarget(
            sessionReconnectBlacklistHosts, host, port, device, currentTarget, adbWorkerDispatcher, scope, nativeCore,
            adbConnected, currentTargetHost, currentTargetPort, audioForwardingSupported, cameraMirroringSupported,
            sessionInfo, statusLine, connectedDeviceLabel, context, quickDevices, eventLog, snack,
        )()
    }
    // Removed after any disconnect so that, whatever that step did to the set, connectHost ends up
    // absent from it and keep-alive may reconnect it.
    sessionReconnectBlacklistHosts -= connectHost
}

/**
 * Stops mirroring and ends the ADB connection to [target], then clears the connection's state;
 * [disconnectedLog] goes to the event log and [disconnectedLabel] to the status line and snackbar.
 */
internal suspend fun disconnectAdbConnection(
    currentTarget: ConnectionTarget,
    adbWorkerDispatcher: ExecutorCoroutineDispatcher,
    scope: CoroutineScope,
    nativeCore: NativeCoreFacade,
    adbConnected: MutableState<Boolean>,
    currentTargetHost: MutableState<String>,
    currentTargetPort: MutableIntState,
    audioForwardingSupported: MutableState<Boolean?>,
    cameraMirroringSupported: MutableState<Boolean?>,
    sessionInfo: MutableState<ScrcpySessionInfo?>,
    statusLine: MutableState<String>,
    connectedDeviceLabel: MutableState<String>,
    context: Context,
    quickDevices: SnapshotStateList<DeviceShortcut>,
    eventLog: SnapshotStateList<String>,
    snack: SnackbarHostState,
    target: ConnectionTarget,
    disconnectedLabel: String,
    disconnectedLog: String,
) {
    // Each native call is wrapped on its own, so a failing stop does not skip the ADB disconnect,
    // and neither failure stops the state reset below.
    withContext(adbWorkerDispatcher) {
        runCatching { nativeCore.scrcpy.stop() }
        runCatching { NativeAdbService.disconnect() }
    }
    // The state is cleared even when the native calls failed: the host becomes blank, the port 0,
    // and feature support null (unknown).
    sessionInfo.value = null
    adbConnected.value = false
    currentTargetHost.value = ""
    currentTargetPort.intValue = 0
    audioForwardingSupported.value = null
    cameraMirroringSupported.value = null
    connectedDeviceLabel.value = ""
    statusLine.value = disconnectedLabel
    // Puts the app back on the "global" connection profile once no device is connected.
    AppRuntime.currentConnectionProfileId.value = "global"
    logEvent(eventLog, "$disconnectedLog (${target.host}:${target.port})", Log.INFO)
    // Launched rather than awaited, so the disconnect returns without waiting on the snackbar.
    scope.launch { snack.showSnackbar(disconnectedLabel) }
}

/**
 * Finishes a connect to [selectedHost]:[selectedPort]: publishes the target and its label, reads
 * which scrcpy features the device's Android version has (audio from 11, camera from 12) and turns
 * off what it lacks, then refreshes the encoder and camera size lists.
 */
internal suspend fun handleAdbConnected(
    nativeCore: NativeCoreFacade,
    context: Context,
    quickDevices: SnapshotStateList<DeviceShortcut>,
    scope: CoroutineScope,
    currentTargetHost: MutableState<String>,
    currentTargetPort: MutableIntState,
    connectedDeviceLabel: MutableState<String>,
    audioEnabled: Boolean,
    onAudioEnabledChange: (Boolean) -> Unit,
    videoSourcePreset: String,
    onVideoSourcePresetChange: (String) -> Unit,
    audioForwardingSupported: MutableState<Boolean?>,
    eventLog: SnapshotStateList<String>,
    cameraMirroringSupported: MutableState<Boolean?>,
    connectHost: MutableState<String>,
    connectPort: MutableState<String>,
    statusLine: MutableState<String>,
    snack: SnackbarHostState,
    serverRemotePath: String,
    adbConnected: MutableState<Boolean>,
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
    onCameraSizeOptionsChange: (List<String>) -> Unit,
    cameraSizePreset: String,
    onCameraSizePresetChange: (String) -> Unit,
    selectedHost: String,
    selectedPort: Int,
) {
    // A saved device with a non-blank name shows that name; any other device shows host:port.
    val label = quickDeviceLabel(quickDevices, selectedHost, selectedPort)
    val connected = context.getString(R.string.vm_adb_connected, label)
    currentTargetHost.value = selectedHost
    currentTargetPort.intValue = selectedPort
    connectedDeviceLabel.value = label
    // The connect form is refilled with the address actually connected, with the port kept as
    // text.
    connectHost.value = selectedHost
    connectPort.value = selectedPort.toString()
    statusLine.value = connected
    logEvent(eventLog, context.getString(R.string.vm_adb_connected_detail, label, "$selectedHost:$selectedPort"), Log.INFO)
    // Launched, so the probe and the list refreshes below do not wait on the snackbar.
    scope.launch { snack.showSnackbar(connected) }

    // The SDK level is parsed from getprop output after trimming its trailing newline; a shell
    // failure or non-numeric output gives null.
    val sdk = runCatching { NativeAdbService.shell("getprop ro.build.version.sdk").trim().toInt() }.getOrNull()
    // A null level leaves both flags null (unknown). For example, SDK 30 gives audio true (R is
    // 30) and camera false (S is 31).
    audioForwardingSupported.value = sdk?.let { it >= Build.VERSION_CODES.R }
    cameraMirroringSupported.value = sdk?.let { it >= Build.VERSION_CODES.S }
    // Only a definite false switches a setting off: on SDK 30 with the camera preset, the source
    // becomes "display", while an unknown level changes nothing.
    if (audioForwardingSupported.value == false && audioEnabled) onAudioEnabledChange(false)
    if (cameraMirroringSupported.value == false && videoSourcePreset == "camera") onVideoSourcePresetChange("display")
    refreshEncoderListsTask(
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
    // Camera sizes are skipped only when the camera is known to be unsupported; null still
    // refreshes them.
    if (cameraMirroringSupported.value != false) {
        refreshCameraSizeListsTask(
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
}

/**
 * Reads the device's video and audio encoders through the scrcpy server; a chosen encoder the
 * device lacks falls back to the default (blank). Scrcpy takes the server's path and URI from the
 * settings, so [serverRemotePath] and [customServerUri] are the values it uses already.
 */
internal suspend fun refreshEncoderLists(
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
    // Does nothing while disconnected, leaving the current lists as they are.
    if (!adbConnected.value) return
    runCatching { nativeCore.scrcpy.listings.getEncoders(refresh = true) }
        .onSuccess { (video, audio) ->
            val videoNames = video.map { it.name }
            val audioNames = audio.map { it.name }
            // Option lists are pushed only when they differ, so an unchanged device causes no
            // option-list writes, while the type maps are always replaced.
            if (videoNames != videoEncoderOptions) onVideoEncoderOptionsChange(videoNames)
            if (audioNames != audioEncoderOptions) onAudioEncoderOptionsChange(audioNames)
            onVideoEncoderTypeMapChange(video.associate { it.name to it.type })
            onAudioEncoderTypeMapChange(audio.associate { it.name to it.type })
            // A chosen encoder missing from the new list resets to blank, for instance a saved
            // encoder that the newly connected device lacks; a blank choice is left alone.
            if (videoEncoder.isNotBlank() && videoEncoder !in videoNames) onVideoEncoderChange("")
            if (audioEncoder.isNotBlank() && audioEncoder !in audioNames) onAudioEncoderChange("")
        }
        .onFailure { logEvent(eventLog, it.message ?: it.javaClass.simpleName, Log.WARN) }
}

/** Reads the device's camera sizes; a chosen size the device lacks falls back to the default (blank). */
internal suspend fun refreshCameraSizeLists(
    serverRemotePath: String,
    adbConnected: MutableState<Boolean>,
    nativeCore: NativeCoreFacade,
    customServerUri: String,
    onCameraSizeOptionsChange: (List<String>) -> Unit,
    cameraSizePreset: String,
    onCameraSizePresetChange: (String) -> Unit,
    eventLog: SnapshotStateList<String>,
) {
    if (!adbConnected.value) return
    // Same pattern as the encoder refresh, except the full size list is always pushed; a failure
    // only logs a warning.
    runCatching { nativeCore.scrcpy.listings.getCameraSizes(refresh = true) }
        .onSuccess { sizes ->
            onCameraSizeOptionsChange(sizes)
            // A blank preset stays blank; a non-blank one not among the device's sizes resets to
            // blank.
            if (cameraSizePreset.isNotBlank() && cameraSizePreset !in sizes) onCameraSizePresetChange("")
        }
        .onFailure { logEvent(eventLog, it.message ?: it.javaClass.simpleName, Log.WARN) }
}
