/*
 * Runs one ADB connect attempt against a chosen ConnectionTarget, packaged as a suspend function
 * value so a caller can hold it and invoke it later from a coroutine. The constructor captures the
 * UI states, callbacks and encoder, audio and camera settings that the steps need. invoke hands
 * them on in a fixed order. First, disconnectCurrentTargetBeforeConnecting gets the current
 * target. Next, connectWithTimeout is given the ADB worker dispatcher. The result is then stored
 * and written into the quick-device list. A successful connect continues in handleAdbConnected
 * with the same states, while a failed one sets the status line, logs an error and shows a
 * snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.services.upsertQuickDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.SnackbarHostState

/**
 * Most parameters are MutableState holders or change callbacks shared with the caller, so writes
 * made here or in the called helpers reach the caller's state. Plain values such as audioEnabled,
 * videoEncoder or cameraSizePreset are fixed when the object is built and do not follow later
 * changes.
 */
internal class AdbConnectAction(
    private val target: ConnectionTarget,
    private val context: Context,
    private val quickDevices: SnapshotStateList<DeviceShortcut>,
    private val scope: CoroutineScope,
    private val currentTarget: ConnectionTarget?,
    private val sessionReconnectBlacklistHosts: MutableSet<String>,
    private val adbConnectedState: MutableState<Boolean>,
    private val eventLog: SnapshotStateList<String>,
    private val adbWorkerDispatcher: ExecutorCoroutineDispatcher,
    private val nativeCore: NativeCoreFacade,
    private val currentTargetHostState: MutableState<String>,
    private val currentTargetPortState: MutableIntState,
    private val audioForwardingSupportedState: MutableState<Boolean?>,
    private val cameraMirroringSupportedState: MutableState<Boolean?>,
    private val sessionInfoState: MutableState<ScrcpySessionInfo?>,
    private val statusLineState: MutableState<String>,
    private val connectedDeviceLabelState: MutableState<String>,
    private val snack: SnackbarHostState,
    private val audioEnabled: Boolean,
    private val onAudioEnabledChange: (Boolean) -> Unit,
    private val videoSourcePreset: String,
    private val onVideoSourcePresetChange: (String) -> Unit,
    private val connectHostState: MutableState<String>,
    private val connectPortState: MutableState<String>,
    private val serverRemotePath: String,
    private val customServerUri: String,
    private val onVideoEncoderOptionsChange: (List<String>) -> Unit,
    private val onAudioEncoderOptionsChange: (List<String>) -> Unit,
    private val onVideoEncoderTypeMapChange: (Map<String, String>) -> Unit,
    private val onAudioEncoderTypeMapChange: (Map<String, String>) -> Unit,
    private val videoEncoder: String,
    private val videoEncoderOptions: List<String>,
    private val onVideoEncoderChange: (String) -> Unit,
    private val audioEncoder: String,
    private val audioEncoderOptions: List<String>,
    private val onAudioEncoderChange: (String) -> Unit,
    private val onCameraSizeOptionsChange: (List<String>) -> Unit,
    private val cameraSizePreset: String,
    private val onCameraSizePresetChange: (String) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Called before the connect attempt with both currentTarget and the new target's host and
        // port, and it returns before connectWithTimeout starts, so the previous target is handled
        // first.
        disconnectCurrentTargetBeforeConnecting(
            currentTarget = currentTarget,
            sessionReconnectBlacklistHosts = sessionReconnectBlacklistHosts,
            adbConnected = adbConnectedState,
            eventLog = eventLog,
            adbWorkerDispatcher = adbWorkerDispatcher,
            scope = scope,
            nativeCore = nativeCore,
            currentTargetHost = currentTargetHostState,
            currentTargetPort = currentTargetPortState,
            audioForwardingSupported = audioForwardingSupportedState,
            cameraMirroringSupported = cameraMirroringSupportedState,
            sessionInfo = sessionInfoState,
            statusLine = statusLineState,
            connectedDeviceLabel = connectedDeviceLabelState,
            context = context,
            quickDevices = quickDevices,
            snack = snack,
            connectHost = target.host,
            connectPort = target.port,
        )
        // ok is true only when connectWithTimeout reports success, and the state write, the
        // quick-device update and the branch below all depend on it.
        val ok = connectWithTimeout(
            workerDispatcher = adbWorkerDispatcher,
            nativeCore = nativeCore,
            host = target.host,
            port = target.port,
        )
        // Written before either branch, so handleAdbConnected, which receives this same state
        // object, sees the outcome of this attempt.
        adbConnectedState.value = ok
        // Runs on success and on failure alike, passing ok along with host and port, so a failed
        // target is still upserted into quickDevices.
        upsertQuickDevice(context, quickDevices, target.host, target.port, ok)
        if (ok) {
            // The selected host and port come from target, while connectHostState and
            // connectPortState are handed over as mutable states. The audio, video source, encoder
            // and camera values and their change callbacks are passed through as captured.
            handleAdbConnected(
                nativeCore = nativeCore,
                context = context,
                quickDevices = quickDevices,
                scope = scope,
                currentTargetHost = currentTargetHostState,
                currentTargetPort = currentTargetPortState,
                connectedDeviceLabel = connectedDeviceLabelState,
                audioEnabled = audioEnabled,
                onAudioEnabledChange = onAudioEnabledChange,
                videoSourcePreset = videoSourcePreset,
                onVideoSourcePresetChange = onVideoSourcePresetChange,
                audioForwardingSupported = audioForwardingSupportedState,
                eventLog = eventLog,
                cameraMirroringSupported = cameraMirroringSupportedState,
                connectHost = connectHostState,
                connectPort = connectPortState,
                statusLine = statusLineState,
                snack = snack,
                serverRemotePath = serverRemotePath,
                adbConnected = adbConnectedState,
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
                onCameraSizeOptionsChange = onCameraSizeOptionsChange,
                cameraSizePreset = cameraSizePreset,
                onCameraSizePresetChange = onCameraSizePresetChange,
                selectedHost = target.host,
                selectedPort = target.port,
            )
        } else {
            // The failure path sets the status line to "ADB connection failed" and logs the same
            // text with host:port appended at Log.ERROR level.
            statusLineState.value = "ADB 连接失败"
            logEvent(eventLog, "ADB 连接失败: ${target.host}:${target.port}", Log.ERROR)
            // The snackbar runs in its own coroutine in scope, so invoke returns without waiting
            // for the snackbar to be shown or dismissed.
            scope.launch {
                snack.showSnackbar("ADB 连接失败")
            }
        }
    }
}
