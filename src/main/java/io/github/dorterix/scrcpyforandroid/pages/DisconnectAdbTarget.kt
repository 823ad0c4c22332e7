/*
 * Builds a suspend action that disconnects one ADB device, given by host and port. When the action
 * runs, it first adds the host to a set of hosts barred from session reconnect. It then builds a
 * label from the device name and passes every state holder, the worker dispatcher and the new
 * target to disconnectAdbConnection, which does the actual disconnect. Nothing happens until the
 * returned lambda is invoked, so building it has no side effects.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher

import top.yukonga.miuix.kmp.basic.SnackbarHostState

/**
 * The lambda reads device.name only when it runs, not when it is built. The blacklist is a set, so
 * running the action twice for one host leaves a single entry. currentTarget is passed on
 * separately from the target made from host and port. Example: a blank name with host h and port
 * 5555 gives the label suffix h:5555.
 */
internal fun disconnectAdbTarget(
    sessionReconnectBlacklistHosts: MutableSet<String>,
    host: String,
    port: Int,
    device: DeviceShortcut,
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
): suspend () -> Unit = {
    sessionReconnectBlacklistHosts.add(host)
    val target = ConnectionTarget(host, port)
    // The label names the device being disconnected; a blank name by its address.
    val deviceLabel = "ADB 已断开: ${device.name.ifBlank { "$host:$port" }}"
    disconnectAdbConnection(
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
        target = target,
        disconnectedLabel = deviceLabel,
        disconnectedLog = "ADB 已断开",
    )
}
