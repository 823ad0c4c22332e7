/*
 * Holds the Devices tab's state as flows and runs its ADB, keep-alive and mirroring work in
 * viewModelScope. Storage bundles are copied into _asBundle and _qdBundle, and the quick devices
 * list is decoded into _savedShortcuts. Every change to _savedShortcuts is copied into
 * handlerStates and written back to storage. connectionState drives three collectors: one starts
 * keep-alive, one syncs the connected profile id, and one refreshes recent tasks. A keep-alive
 * failure goes to onKeepAliveReconnectFailed, and reconnectAfterKeepAliveFailure polls the host
 * until connectNow succeeds. connect keeps a single ADB job at a time through _adbConnectJob.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.nativecore.UsbDeviceInfo
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.ConnectionState
import io.github.dorterix.scrcpyforandroid.services.DisconnectCause
import io.github.dorterix.scrcpyforandroid.services.EventLogMessage
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import io.github.dorterix.scrcpyforandroid.services.upsertQuickDevice
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The Devices tab: the ADB connection (connect, pair, keep-alive and auto-reconnect), the quick
 * devices, the mirroring session and the input it sends, and the device's app and recent-task lists.
 */
class DeviceTabViewModel : ViewModel() {
    val scrcpy: Scrcpy = NativeCoreFacade.scrcpy
    val services = DeviceConnectionServices(viewModelScope)
    val connectionController get() = services.connectionController
    val connectionState: StateFlow<ConnectionState> get() = connectionController.state
    internal val adbCoordinator = AdbCoordinator()

    internal val _adbConnecting = MutableStateFlow(false)
    val adbConnecting: StateFlow<Boolean> get() = _adbConnecting
    /**
     * The job that connect launched. connect cancels it before launching another, and
     * runAdbConnectJob sets it to null in its finally block.
     */
    internal var _adbConnectJob: Job? = null

    /**
     * Both bundles start from storage's current value, so they hold data before the init
     * collectors run; syncAsBundle and syncQdBundle update them afterwards.
     */
    internal val _asBundle = MutableStateFlow(Storage.appSettings.bundleState.value)
    internal val _qdBundle = MutableStateFlow(Storage.quickDevices.bundleState.value)
    internal val _savedShortcuts = MutableStateFlow(DeviceShortcuts.unmarshalFrom(_qdBundle.value.quickDevicesList))
    val savedShortcuts: StateFlow<DeviceShortcuts> get() = _savedShortcuts
    internal val handlerStates = DeviceTabHandlerStates(this)

    /** The virtual buttons' layout: the bar's own buttons and those under its more menu. */
    val virtualButtonLayout: Flow<Pair<List<VirtualButtonAction>, List<VirtualButtonAction>>> =
        VirtualButtonLayoutFlow(flow { _asBundle.collect(VirtualButtonLayoutCollector(this)) })

    /** The attached USB devices that offer ADB, as the USB watcher reported them last. */
    internal val usbDevices = MutableStateFlow<List<UsbDeviceInfo>>(emptyList())

    /** Hosts the user disconnected in this session: keep-alive does not reconnect them. */
    val sessionReconnectBlacklistHosts: MutableSet<String> = mutableSetOf()

    /**
     * Empty until refreshApps runs; each refresh replaces the whole list.
     */
    private val _apps = MutableStateFlow<List<Scrcpy.AppInfo>>(emptyList())
    val apps: StateFlow<List<Scrcpy.AppInfo>> get() = _apps
    private val _recentTasks = MutableStateFlow<List<Scrcpy.RecentTaskInfo>>(emptyList())
    val recentTasks: StateFlow<List<Scrcpy.RecentTaskInfo>> get() = _recentTasks
    /**
     * At most one keep-alive loop runs: startKeepAlive cancels the previous one, and a user
     * disconnect cancels it too.
     */
    private var keepAliveJob: Job? = null
    /**
     * With one slot of extra buffer, tryEmit succeeds while a collector is busy. A second request
     * made before that one is taken fails and is dropped, and with no collector at all the request
     * is lost.
     */
    private val _openFullscreenRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Each request opens fullscreen control once (OpenFullscreenControlCollector). */
    val openFullscreenRequests: SharedFlow<Unit> get() = _openFullscreenRequests

    init {
        viewModelScope.launch { Storage.appSettings.bundleState.collect { syncAsBundle(it) } }
        viewModelScope.launch {
            Storage.quickDevices.bundleState.collect {
                syncQdBundle(it)
                // The bundle copy is updated first, then the shortcuts are decoded again from the
                // same emission.
                syncSavedShortcuts(it)
            }
        }
        viewModelScope.launch {
            // Every change of the quick devices (a save, an endpoint found again) reaches storage.
            _savedShortcuts.collect {
                // The list is refilled with clear and addAll rather than replaced, so anyone
                // holding handlerStates.quickDevices sees the new entries.
                handlerStates.quickDevices.apply { clear(); addAll(it) }
                syncQuickDevicesList(it)
                // syncQuickDevicesList runs first, so the bundle that is persisted is the one
                // taken after it.
                persistQuickDevicesBundle(_qdBundle.value)
            }
        }
        viewModelScope.launch {
            // distinctUntilChanged starts keep-alive once for each change to connected, not on
            // every state update while connected.
            ConnectedFlow(connectionState).distinctUntilChanged().collect { if (it) startKeepAlive() }
        }
        viewModelScope.launch {
            // combine emits only after all three flows have emitted once, and then again whenever
            // any of them changes.
            combine(ConnectedFlow(connectionState), CurrentTargetFlow(connectionState), _savedShortcuts, ::toProfileSyncTriple)
                .collect(ProfileIdSyncCollector(this@DeviceTabViewModel))
        }
        viewModelScope.launch {
            // This emits only when a session starts or ends, not on other session field updates.
            connectionState.map { it.scrcpySession != null }.distinctUntilChanged().collect(RecentTasksRefreshCollector(this@DeviceTabViewModel))
        }
    }

    /** Publishes [shortcuts] as the quick devices; the collector of them stores them. */
    fun saveShortcuts(shortcuts: DeviceShortcuts) {
        _savedShortcuts.value = shortcuts
    }

    /** Runs a connect [action] (AdbConnectAction) as the one ADB job, cancelling the one before. */
    fun connect(action: suspend () -> Unit) {
        _adbConnectJob?.cancel()
        _adbConnectJob = viewModelScope.launch {
            // No onStarted or onFinished callbacks are used, so runAdbConnectJob only toggles
            // adbConnecting and logs the outcome.
            runAdbConnectJob(null, action, EventLogMessage(R.string.vm_connect_adb), null)
        }
    }

    fun pair(host: String, port: String, code: String) {
        // Pairing is not tracked as the ADB job, so connect does not cancel it and it does not set
        // adbConnecting.
        viewModelScope.launch { onPair(host, port, code) }
    }

    private suspend fun connectNow(host: String, port: Int) {
        connectionState.value.adbSession.currentTarget?.let { disconnectCurrentTarget(it, this) }
        // An explicit connect allows keep-alive auto reconnect for this host again.
        sessionReconnectBlacklistHosts -= host
        // runCatching also catches the timeout thrown by withTimeout, so a device that does not
        // answer ends up in the failure branch.
        val result = runCatching { withTimeout(ADB_CONNECT_TIMEOUT_MS) { NativeAdbService.connect(host, port) } }
        // The endpoint is saved before the result is checked, so it stays in the quick devices
        // even when the connect fails.
        saveShortcuts(upsertQuickDevice(_savedShortcuts.value, host, port))
        result.onFailure { t ->
            val detail = t.message ?: t.javaClass.simpleName
            connectionController.updateAdbSession { it.copy(statusLine = AppRuntime.stringResource(R.string.vm_adb_connection_failed, "$host:$port", detail)) }
            EventLogger.logEvent(R.string.vm_adb_connection_failed, "$host:$port", detail, severity = Log.ERROR, throwable = t)
            AppRuntime.snackbar(R.string.vm_adb_connection_failed, "$host:$port", detail)
            return
        }
        // The label is looked up after the upsert, so it finds the entry just saved.
        val label = quickDeviceLabel(_savedShortcuts.value, host, port)
        connectionController.updateAdbSession {
            it.copy(
                isConnected = true,
                statusLine = AppRuntime.stringResource(R.string.vm_adb_connected, label),
                currentTarget = ConnectionTarget(host, port),
                connectedDeviceLabel = label,
                lastDisconnectCause = null,
            )
        }
        EventLogger.logEvent(R.string.vm_adb_connected_detail, label, "$host:$port")
        AppRuntime.snackbar(R.string.vm_adb_connected, label)
    }

    /**
     * Ends the connection to [target] (the connected device by default); [note] becomes the status
     * line. A keep-alive failure is [DisconnectCause.KeepAliveFailed].
     */
    suspend fun disconnectAdbConnection(
        target: ConnectionTarget? = connectionState.value.adbSession.currentTarget,
        note: String,
        cause: DisconnectCause = DisconnectCause.User,
    ) {
        // Only a user disconnect stops keep-alive and auto reconnect; other causes leave both as
        // they are.
        if (cause == DisconnectCause.User) {
            keepAliveJob?.cancel()
            services.autoReconnectManager.close()
        }
        connectionController.disconnectAdbConnection(cause, note)
        if (target != null && cause == DisconnectCause.User) AppRuntime.snackbar(R.string.vm_adb_disconnected_device, "${target.host}:${target.port}")
    }

    /** Every [ADB_KEEPALIVE_INTERVAL_MS], checks that the device answers within [ADB_KEEPALIVE_TIMEOUT_MS]. */
    private fun startKeepAlive() {
        keepAliveJob?.cancel()
        // The loop runs on the IO dispatcher. It checks once per interval and ends after the first
        // failure; the connected collector starts it again on the next connect.
        keepAliveJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive && connectionState.value.isConnected) {
                delay(ADB_KEEPALIVE_INTERVAL_MS)
                // Checking again after the delay ends the loop without a probe if the device
                // disconnected during the wait.
                if (!connectionState.value.isConnected) break
                runCatching { withTimeout(ADB_KEEPALIVE_TIMEOUT_MS) { NativeAdbService.ensureConnectionResponsive() } }
                    .onFailure { t ->
                        if (!connectionState.value.isConnected) return@launch
                        onKeepAliveReconnectFailed(t)
                        return@launch
                    }
            }
        }
    }

    /**
     * After a failed keep-alive: disconnects, then, while auto reconnect is not blacklisted for the
     * host, looks for it every [ADB_AUTO_RECONNECT_RETRY_INTERVAL_MS] and connects once it answers:
     * by mDNS first, as wireless debugging may have moved it to another port, else at its old port.
     */
    suspend fun reconnectAfterKeepAliveFailure() {
        if (connectionState.value.adbSession.usbDevice != null) {
            // A USB device has no address to probe: its session ends with its tunnel.
            disconnectOnKeepAliveFailure()
            return reconnectAfterKeepAliveFailureCleanup()
        }
        // Without a target there is nothing to reconnect to, so the function returns without
        // disconnecting.
        val target = connectionState.value.adbSession.currentTarget ?: return
        disconnectOnKeepAliveFailure()
        // The loop runs inside autoReconnectManager, so the close called on a user disconnect, or
        // in onCleared, ends it.
        services.autoReconnectManager.start {
            while (target.host !in sessionReconnectBlacklistHosts) {
                delay(ADB_AUTO_RECONNECT_RETRY_INTERVAL_MS)
                // For a target of host H at port 5555: if mDNS reports H at 41231, the port is
                // 41231. If mDNS fails or reports another host, port 5555 is used when it accepts
                // TCP. Otherwise the port is null and the loop retries.
                val port = runCatching { discoverConnectEndpoint() }.getOrNull()?.takeIf { it.first == target.host }?.second
                    ?.also { saveMdnsEndpoint(target.host, it, it) }
                    ?: target.port.takeIf { probe(target) }?.also { saveProbedEndpoint(target.host, it, null) }
                // The blacklist is checked again because discovery and probing take time, and the
                // user may have disconnected the host meanwhile.
                if (port == null || target.host in sessionReconnectBlacklistHosts) continue
                connectNow(target.host, port)
                // connectNow reports failures through the status line and does not throw, so
                // success is read from the connection state.
                if (connectionState.value.isConnected) {
                    reportKeepAliveRecovered(target.host, port)
                    break
                }
            }
        }
    }

    private suspend fun probe(target: ConnectionTarget): Boolean = withContext(Dispatchers.IO) {
        // The probe only checks that a TCP connection opens within the timeout. Any exception
        // counts as false, and use closes the socket.
        runCatching { Socket().use { it.connect(InetSocketAddress(target.host, target.port), ADB_TCP_PROBE_TIMEOUT_MS) } }.isSuccess
    }

    /** Starts mirroring with the connected device's scrcpy profile; the session's size goes to the status card. */
    fun startScrcpy() {
        viewModelScope.launch {
            // The profile id is resolved against the options and profiles bundles as they are at
            // the moment mirroring starts.
            val bundle = resolveConnectedScrcpyBundle(
                connectionState.value.adbSession.connectedScrcpyProfileId,
                Storage.scrcpyOptions.bundleState.value,
                Storage.scrcpyProfiles.bundleState.value,
            )
            runCatching { scrcpy.start(bundle) }
                .onSuccess { info ->
                    connectionController.updateState { it.copy(scrcpySession = info) }
                    EventLogger.logEvent(R.string.vm_scrcpy_started_detail, info.deviceName, info.width, info.height)
                }
                .onFailure { t ->
                    val detail = t.message ?: t.javaClass.simpleName
                    EventLogger.logEvent(R.string.vm_label_failed, EventLogMessage(R.string.vm_start_scrcpy), detail, severity = Log.ERROR, throwable = t)
                    AppRuntime.snackbar(R.string.vm_label_failed, AppRuntime.stringResource(R.string.vm_start_scrcpy), detail)
                }
        }
    }

    fun requestFullscreen() {
        _openFullscreenRequests.tryEmit(Unit)
    }

    fun stopScrcpy() {
        viewModelScope.launch {
            // Errors from stop are ignored, and the session is cleared either way.
            runCatching { scrcpy.stop() }
            connectionController.updateState { it.copy(scrcpySession = null) }
            EventLogger.logEvent(R.string.vm_scrcpy_stopped)
        }
    }

    /**
     * Returns a Result, so a failed injection reaches the caller as a failure rather than an
     * exception.
     */
    suspend fun injectTouch(
        action: Int,
        pointerId: Long,
        x: Int,
        y: Int,
        screenWidth: Int,
        screenHeight: Int,
        pressure: Float,
        actionButton: Int,
        buttons: Int,
    ) = runCatching { scrcpy.injectTouch(action, pointerId, x, y, screenWidth, screenHeight, pressure, actionButton, buttons) }

    suspend fun pressBackOrTurnScreenOn(action: Int) = runCatching { pressBackOrTurnScreenOnIo(scrcpy, action) }

    suspend fun refreshApps() {
        // The refresh fills scrcpy's cache, which is then read; a null cache becomes an empty
        // list.
        RefreshAppsAction(scrcpy)()
        _apps.value = scrcpy.listings.cachedApps.orEmpty()
    }

    suspend fun refreshRecentTasks() {
        // This calls the top-level refreshRecentTasks that takes scrcpy, not this method.
        refreshRecentTasks(scrcpy)
        _recentTasks.value = scrcpy.listings.cachedRecentTasks.orEmpty()
    }

    override fun onCleared() {
        // The reconnect loop is closed before disconnecting, so it cannot reconnect while the view
        // model is being torn down.
        services.autoReconnectManager.close()
        handlerStates.close()
        // runBlocking waits for the disconnect to finish before onCleared returns.
        runBlocking { disconnectOnCleared() }
    }
}
