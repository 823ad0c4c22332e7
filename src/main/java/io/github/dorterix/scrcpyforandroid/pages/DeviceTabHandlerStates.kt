package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.Closeable
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/** A field of the view model's state, read and written as the MutableState the connect handlers take. */
private class StateField<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = read()
        set(value) = write(value)

    override fun component1(): T = value

    override fun component2(): (T) -> Unit = write
}

private class IntStateField(private val read: () -> Int, private val write: (Int) -> Unit) : MutableIntState {
    override var intValue: Int
        get() = read()
        set(value) = write(value)

    override fun component1(): Int = intValue

    override fun component2(): (Int) -> Unit = write
}

/**
 * The state holders that AdbConnectAction and DeviceShortcutAction take, over the view model's
 * connection state, so the Devices tab's handlers and the view model see one connection.
 */
internal class DeviceTabHandlerStates(viewModel: DeviceTabViewModel) : Closeable {
    private val controller = viewModel.connectionController
    private val adb get() = controller.state.value.adbSession

    val adbConnected: MutableState<Boolean> = StateField({ adb.isConnected }) { connected ->
        controller.updateAdbSession { it.copy(isConnected = connected) }
    }
    val currentTargetHost: MutableState<String> = StateField({ adb.currentTarget?.host.orEmpty() }) { host ->
        // A host target replaces a USB device's connection.
        controller.updateAdbSession { it.copy(currentTarget = host.ifEmpty { null }?.let { h -> ConnectionTarget(h, it.currentTarget?.port ?: 0) }, usbDevice = null) }
    }
    val currentTargetPort: MutableIntState = IntStateField({ adb.currentTarget?.port ?: 0 }) { port ->
        controller.updateAdbSession { it.copy(currentTarget = it.currentTarget?.copy(port = port)) }
    }
    val sessionInfo: MutableState<ScrcpySessionInfo?> = StateField({ controller.state.value.scrcpySession }) { info ->
        controller.updateState { it.copy(scrcpySession = info) }
    }
    val statusLine: MutableState<String> = StateField({ adb.statusLine }) { line ->
        controller.updateAdbSession { it.copy(statusLine = line) }
    }
    val connectedDeviceLabel: MutableState<String> = StateField({ adb.connectedDeviceLabel.orEmpty() }) { label ->
        controller.updateAdbSession { it.copy(connectedDeviceLabel = label.ifEmpty { null }) }
    }
    val adbConnecting: MutableState<Boolean> = StateField({ viewModel._adbConnecting.value }) { viewModel._adbConnecting.value = it }
    val audioForwardingSupported = mutableStateOf<Boolean?>(null)
    val cameraMirroringSupported = mutableStateOf<Boolean?>(null)

    /** The device's encoders (names, and "hw" or "sw" by name) and camera sizes, as its connect read them. */
    val videoEncoderOptions = mutableStateOf(emptyList<String>())
    val audioEncoderOptions = mutableStateOf(emptyList<String>())
    val videoEncoderTypeMap = mutableStateOf(emptyMap<String, String>())
    val audioEncoderTypeMap = mutableStateOf(emptyMap<String, String>())
    val cameraSizeOptions = mutableStateOf(emptyList<String>())

    /** The quick device whose connect or disconnect runs now. */
    val activeDeviceActionId = mutableStateOf<String?>(null)

    /** The quick devices as the handlers read and extend them; the view model keeps them in step. */
    val quickDevices = mutableStateListOf<DeviceShortcut>()
    val eventLog = mutableStateListOf<String>()
    val adbWorkerDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override fun close() = adbWorkerDispatcher.close()
}

/**
 * The settings that AdbConnectAction and DeviceShortcutAction read: the scrcpy options stored for
 * the profile of [target]'s quick device (the global options without one), with the callbacks that
 * store them, and the device's option lists in [DeviceTabHandlerStates].
 */
internal class ConnectOptions(viewModel: DeviceTabViewModel, target: ConnectionTarget) {
    private val states = viewModel.handlerStates
    private val profileId = states.quickDevices.firstOrNull { it.matchesAddress(target) }?.scrcpyProfileId ?: "global"
    private val bundle = resolveConnectedScrcpyBundle(profileId, Storage.scrcpyOptions.bundleState.value, Storage.scrcpyProfiles.bundleState.value)
    private val store: (ScrcpyOptions.Bundle.() -> ScrcpyOptions.Bundle) -> Unit = { transform ->
        viewModel.viewModelScope.launch { updateBundleForProfile(profileId, transform) }
    }

    val serverRemotePath = viewModel._asBundle.value.serverRemotePath
    val customServerUri = viewModel._asBundle.value.customServerUri
    val audioEnabled = bundle.audio
    val onAudioEnabledChange: (Boolean) -> Unit = { audio -> store { copy(audio = audio) } }
    val videoSourcePreset = bundle.videoSource
    val onVideoSourcePresetChange: (String) -> Unit = { source -> store { copy(videoSource = source) } }
    val videoEncoder = bundle.videoEncoder
    val onVideoEncoderChange: (String) -> Unit = { encoder -> store { copy(videoEncoder = encoder) } }
    val audioEncoder = bundle.audioEncoder
    val onAudioEncoderChange: (String) -> Unit = { encoder -> store { copy(audioEncoder = encoder) } }
    val cameraSizePreset = bundle.cameraSize
    val onCameraSizePresetChange: (String) -> Unit = { size -> store { copy(cameraSize = size) } }
    val videoEncoderOptions = states.videoEncoderOptions.value
    val onVideoEncoderOptionsChange: (List<String>) -> Unit = { states.videoEncoderOptions.value = it }
    val audioEncoderOptions = states.audioEncoderOptions.value
    val onAudioEncoderOptionsChange: (List<String>) -> Unit = { states.audioEncoderOptions.value = it }
    val onVideoEncoderTypeMapChange: (Map<String, String>) -> Unit = { states.videoEncoderTypeMap.value = it }
    val onAudioEncoderTypeMapChange: (Map<String, String>) -> Unit = { states.audioEncoderTypeMap.value = it }
    val onCameraSizeOptionsChange: (List<String>) -> Unit = { states.cameraSizeOptions.value = it }
}
