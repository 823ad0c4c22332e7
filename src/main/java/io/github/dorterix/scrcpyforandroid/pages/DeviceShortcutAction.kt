/*
 * Handles a tap on one saved quick-device entry by either tearing down the link to it or
 * connecting to it. The class implements the no-argument function type, so an instance can be
 * passed directly wherever a () -> Unit click callback is expected. Every state holder, setting
 * and callback it touches is captured at construction, and invoke only reads or writes them. Both
 * branches follow the same order: set activeDeviceActionId to this device's id, then hand
 * runAdbConnect a log label, a completion callback built from that same id holder, and the action
 * to run. The connect branch then disconnects the current target, connects, records the result,
 * and either runs the post-connect setup or reports the failure.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.haptics.AppHaptics
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.services.upsertQuickDevice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

import top.yukonga.miuix.kmp.basic.SnackbarHostState

// Click handler for a quick-device entry: disconnects it when it is the connected target, connects it otherwise.
internal class DeviceShortcutAction(
    private val haptics: AppHaptics,
    private val isConnectedTarget: Boolean,
    private val device: DeviceShortcut,
    private val activeDeviceActionId: MutableState<String?>,
    private val sessionReconnectBlacklistHosts: MutableSet<String>,
    private val host: String,
    private val port: Int,
    private val currentTarget: ConnectionTarget,
    private val adbWorkerDispatcher: ExecutorCoroutineDispatcher,
    private val scope: CoroutineScope,
    private val nativeCore: NativeCoreFacade,
    private val adbConnected: MutableState<Boolean>,
    private val currentTargetHost: MutableState<String>,
    private val currentTargetPort: MutableIntState,
    private val audioForwardingSupported: MutableState<Boolean?>,
    private val cameraMirroringSupported: MutableState<Boolean?>,
    private val sessionInfo: MutableState<ScrcpySessionInfo?>,
    private val statusLine: MutableState<String>,
    private val connectedDeviceLabel: MutableState<String>,
    private val context: Context,
    private val quickDevices: SnapshotStateList<DeviceShortcut>,
    private val eventLog: SnapshotStateList<String>,
    private val snack: SnackbarHostState,
    private val adbConnecting: MutableState<Boolean>,
    private val audioEnabled: Boolean,
    private val onAudioEnabledChange: (Boolean) -> Unit,
    private val videoSourcePreset: String,
    private val onVideoSourcePresetChange: (String) -> Unit,
    private val connectHost: MutableState<String>,
    private val connectPort: MutableState<String>,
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
) : () -> Unit {
    override fun invoke() {
        // Haptic feedback fires first on every click, in both branches, before any state is
        // changed.
        haptics.contextClick()
        // isConnectedTarget is a constructor value, not a live read, so the branch reflects the
        // connection state at the time this handler was built. A handler built before a connection
        // change still takes the old branch.
        if (isConnectedTarget) {
            // The id is written before runAdbConnect is called, so it is already set while the
            // disconnect work runs. The onComplete callback from clearActionIdOnDisconnect is
            // built from the same state holder and is meant to undo this.
            activeDeviceActionId.value = device.id
            // Unlike the connect branch, action here is the return value of disconnectAdbTarget,
            // called while the arguments are evaluated. So disconnectAdbTarget runs during invoke,
            // before runAdbConnect itself starts, and runAdbConnect receives whatever it returned.
            // The label string is what runAdbConnect gets for logging this step.
            runAdbConnect(
                scope = scope,
                adbConnecting = adbConnecting,
                eventLog = eventLog,
                snack = snack,
                logLabel = "断开 ADB",
                onComplete = activeDeviceActionId.clearActionIdOnDisconnect(),
                action = disconnectAdbTarget(
                    sessionReconnectBlacklistHosts = sessionReconnectBlacklistHosts,
                    host = host,
                    port = port,
                    device = device,
                    currentTarget = currentTarget,
                    adbWorkerDispatcher = adbWorkerDispatcher,
                    scope = scope,
                    nativeCore = nativeCore,
                    adbConnected = adbConnected,
                    currentTargetHost = currentTargetHost,
                    currentTargetPort = currentTargetPort,
                    audioForwardingSupported = audioForwardingSupported,
                    cameraMirroringSupported = cameraMirroringSupported,
                    sessionInfo = sessionInfo,
                    statusLine = statusLine,
                    connectedDeviceLabel = connectedDeviceLabel,
                    context = context,
                    quickDevices = quickDevices,
                    eventLog = eventLog,
                    snack = snack,
                ),
            )
        } else {
            // Same marking as the disconnect branch, but the clearing callback comes from
            // clearActionIdOnConnect instead.
            activeDeviceActionId.value = device.id
            // Here the action is a lambda, so none of its body runs until runAdbConnect calls it.
            // Inside, order matters. First, disconnectCurrentTargetBeforeConnecting gets the new
            // host and port as connectHost and connectPort while the old target is still current.
            // Then connectWithTimeout runs on the ADB worker dispatcher. Next, its result is
            // stored in adbConnected and passed to upsertQuickDevice before the success check.
            // Because of that order, the saved device list is updated with ok on both success and
            // failure.
            runAdbConnect(
                scope = scope,
                adbConnecting = adbConnecting,
                eventLog = eventLog,
                snack = snack,
                logLabel = "连接 ADB",
                onComplete = activeDeviceActionId.clearActionIdOnConnect(),
                action = {
                    disconnectCurrentTargetBeforeConnecting(
                        currentTarget = currentTarget,
                        sessionReconnectBlacklistHosts = sessionReconnectBlacklistHosts,
                        adbConnected = adbConnected,
                        eventLog = eventLog,
                        adbWorkerDispatcher = adbWorkerDispatcher,
                        scope = scope,
                        nativeCore = nativeCore,
                        currentTargetHost = currentTargetHost,
                        currentTargetPort = currentTargetPort,
                        audioForwardingSupported = audioForwardingSupported,
                        cameraMirroringSupported = cameraMirroringSupported,
                        sessionInfo = sessionInfo,
                        statusLine = statusLine,
                        connectedDeviceLabel = connectedDeviceLabel,
                        context = context,
                        quickDevices = quickDevices,
                        snack = snack,
                        connectHost = host,
                        connectPort = port,
                    )

                    val ok = connectWithTimeout(adbWorkerDispatcher, nativeCore, host, port)
                    adbConnected.value = ok
                    upsertQuickDevice(context, quickDevices, host, port, ok)
                    if (ok) {
                        // Post-connect setup gets the tapped entry's host and port as selectedHost
                        // and selectedPort, alongside the shared connectHost and connectPort
                        // holders. The audio, video-source, encoder and camera-size values it
                        // receives were captured when this handler was built. The paired change
                        // callbacks are how it reports new option lists, type maps or chosen
                        // values back to the caller.
                        handleAdbConnected(
                            nativeCore = nativeCore,
                            context = context,
                            quickDevices = quickDevices,
                            scope = scope,
                            currentTargetHost = currentTargetHost,
                            currentTargetPort = currentTargetPort,
                            connectedDeviceLabel = connectedDeviceLabel,
                            audioEnabled = audioEnabled,
                            onAudioEnabledChange = onAudioEnabledChange,
                            videoSourcePreset = videoSourcePreset,
                            onVideoSourcePresetChange = onVideoSourcePresetChange,
                            audioForwardingSupported = audioForwardingSupported,
                            eventLog = eventLog,
                            cameraMirroringSupported = cameraMirroringSupported,
                            connectHost = connectHost,
                            connectPort = connectPort,
                            statusLine = statusLine,
                            snack = snack,
                            serverRemotePath = serverRemotePath,
                            adbConnected = adbConnected,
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
                            selectedHost = host,
                            selectedPort = port,
                        )
                    } else {
                        // By this point adbConnected has already been set to false and the device
                        // has been saved with ok false. This line only updates the visible status
                        // text.
                        statusLine.value = "ADB 连接失败"
                        // The log entry adds the target as host:port after the failure text and
                        // uses Log.ERROR priority, which sets it apart from ordinary entries in
                        // the event log.
                        logEvent(eventLog, "ADB 连接失败: $host:$port", Log.ERROR)
                        // The snackbar call runs in a new coroutine launched on scope, so the
                        // action finishes without waiting for the snackbar to be shown or
                        // dismissed.
                        scope.launch { showConnectFailureSnack(snack) }
                    }
                },
            )
        }
    }
}
