package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import io.github.dorterix.scrcpyforandroid.services.DeviceAdbSessionState
import io.github.dorterix.scrcpyforandroid.services.DisconnectCause
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The Devices tab's connection state and the retries that bring a lost connection back. */
class DeviceConnectionServices(scope: CoroutineScope) {
    val connectionController = ConnectionController()
    val autoReconnectManager = AutoReconnectManager(scope)
}

/** Holds the [ConnectionState] and is the one place that changes it. */
class ConnectionController {
    private val _state = MutableStateFlow(ConnectionState())
    val state: StateFlow<ConnectionState> get() = _state

    fun updateAdbSession(transform: (DeviceAdbSessionState) -> DeviceAdbSessionState) =
        _state.update { it.copy(adbSession = transform(it.adbSession)) }

    fun updateState(transform: (ConnectionState) -> ConnectionState) = _state.update(transform)

    /** The connected device's scrcpy profile, also published as the app's current one. */
    fun syncConnectedScrcpyProfileId(profileId: String) {
        updateAdbSession { it.copy(connectedScrcpyProfileId = profileId) }
        AppRuntime.currentConnectionProfileId.value = profileId
    }

    /** Ends the mirroring session and the ADB connection; [message] becomes the status line. */
    suspend fun disconnectAdbConnection(cause: DisconnectCause, message: String) {
        runCatching { NativeCoreFacade.scrcpy.stop() }
        runCatching { NativeAdbService.disconnect() }
        _state.value = ConnectionState(DeviceAdbSessionState(statusLine = message, lastDisconnectCause = cause))
        AppRuntime.currentConnectionProfileId.value = "global"
        EventLogger.logEvent(message)
    }
}

/** Runs one reconnect loop at a time; [close] ends it. */
class AutoReconnectManager(private val scope: CoroutineScope) : Closeable {
    private var job: Job? = null

    fun start(block: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch { block() }
    }

    override fun close() {
        job?.cancel()
        job = null
    }
}
