package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import java.io.Closeable
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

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

    /** The quick device whose connect or disconnect runs now. */
    val activeDeviceActionId = mutableStateOf<String?>(null)

    /** The quick devices as the handlers read and extend them; the view model keeps them in step. */
    val quickDevices = mutableStateListOf<DeviceShortcut>()
    val eventLog = mutableStateListOf<String>()
    val adbWorkerDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override fun close() = adbWorkerDispatcher.close()
}
