/*
 * Draws the Devices tab from the view model's flows and turns taps into view model calls or
 * connect actions. The screen collects the connection state, the connecting flag, the saved quick
 * devices, the USB devices and the event log, and passes each piece to the card that shows it.
 * Connecting by address or through a quick device builds an AdbConnectAction or
 * DeviceShortcutAction at tap time. These actions write through the view model's handlerStates, so
 * their results appear in the same connection state the screen collects. While a scrcpy session
 * runs, the mirroring card shows the video preview and the virtual buttons, and it opens the
 * recent tasks or all apps sheet. Fullscreen requests arrive on a flow that a LaunchedEffect
 * collects for as long as the view model stays the same.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.view.Surface
import android.view.SurfaceView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cast
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.LinkOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.ScrcpySessionInfo
import io.github.dorterix.scrcpyforandroid.constants.Defaults
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.haptics.AppHaptics
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbDeviceWatcher
import io.github.dorterix.scrcpyforandroid.scaffolds.OverlaySpinnerProgress
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.DeviceAdbSessionState
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import io.github.dorterix.scrcpyforandroid.services.loadMainSettings
import io.github.dorterix.scrcpyforandroid.widgets.PreviewCardDisposable
import io.github.dorterix.scrcpyforandroid.widgets.PreviewCardTapHandler
import io.github.dorterix.scrcpyforandroid.widgets.StatusBigCardSpec
import io.github.dorterix.scrcpyforandroid.widgets.StatusCardSpec
import io.github.dorterix.scrcpyforandroid.widgets.StatusSmallCardSpec
import io.github.dorterix.scrcpyforandroid.widgets.SurfaceDisposable
import io.github.dorterix.scrcpyforandroid.widgets.VideoOutputTarget
import io.github.dorterix.scrcpyforandroid.widgets.VideoOutputTargetState
import io.github.dorterix.scrcpyforandroid.widgets.VideoSurfaceCallback
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonBar
import io.github.dorterix.scrcpyforandroid.widgets.attachScrcpyVideoSurface
import io.github.dorterix.scrcpyforandroid.widgets.pairingDiscover
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.SnackbarHostState
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.overlay.OverlayBottomSheet
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * The Devices tab: the status card, connect by host:port, the quick devices and the attached USB
 * devices (watched while the tab is shown), wireless pairing, mirroring with its sheets, and the event log.
 */
@Composable
fun DeviceTabScreen(title: String, viewModel: DeviceTabViewModel = viewModel()) {
    // Each collectAsState recomposes the tab when its flow emits. This covers the ADB session and
    // the scrcpy session in one ConnectionState, the connecting flag, the quick devices, the USB
    // device list and the log.
    val state by viewModel.connectionState.collectAsState()
    val connecting by viewModel.adbConnecting.collectAsState()
    val shortcuts by viewModel.savedShortcuts.collectAsState()
    val usbDevices by viewModel.usbDevices.collectAsState()
    val log by EventLogger.entries.collectAsState()
    val session = state.scrcpySession
    val adb = state.adbSession
    var address by remember { mutableStateOf("") }
    var showReorder by remember { mutableStateOf(false) }
    // Kept as a MutableState rather than a delegated var because EditDeviceIdAction receives the
    // holder itself and writes the long-pressed device's id into it, which opens the edit dialog
    // below.
    val editingId = remember { mutableStateOf("") }
    var sheet by remember { mutableStateOf<DeviceSheet?>(null) }
    val navigator = LocalRootNavigator.current
    val context = LocalContext.current
    val haptics = AppHaptics(LocalHapticFeedback.current)
    // Keyed on the view model, so the collector is started once per view model and cancelled when
    // the tab leaves composition. Each fullscreen request pushes the fullscreen screen only if a
    // session exists when it is handled.
    LaunchedEffect(viewModel) {
        viewModel.openFullscreenRequests.collect(
            OpenFullscreenControlCollector(viewModel, { navigator.push(RootScreen.FullscreenControl) }, context)
        )
    }
    // The watcher reports attached USB devices to onUsbDevicesChanged. The returned
    // UsbWatcherDisposable is the effect's dispose step, so a new view model key tears down the
    // old watcher before starting a new one.
    DisposableEffect(viewModel) {
        val watcher = UsbAdbDeviceWatcher(context, viewModel::onUsbDevicesChanged)
        watcher.startWatching()
        UsbWatcherDisposable(watcher)
    }

    TabPage(title) {
        item { StatusCard(statusCardSpec(adb, session)) }
        item { SmallTitle(stringResource(R.string.device_quick_connect_title)) }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = UiSpacing.PageHorizontal), horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
                // The address is free text. It is split only when Connect is pressed, so partial
                // input never triggers parsing.
                TextField(address, { address = it }, Modifier.weight(1f), label = stringResource(R.string.label_ip_port), singleLine = true)
                // Disabled while a connect is running or the field is blank, which keeps two
                // connects from overlapping from this button.
                TextButton(
                    text = stringResource(R.string.button_connect),
                    enabled = !connecting && address.isNotBlank(),
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                    onClick = {
                        val host = address.substringBefore(':').trim()
                        val port = address.substringAfter(':', "").trim().toIntOrNull() ?: Defaults.ADB_PORT
                        viewModel.connect(adbConnectAction(viewModel, ConnectionTarget(host, port), context))
                    },
                )
            }
        }
        // Rows are keyed by shortcut id, so Compose keeps each row's state with its device when
        // the list is reordered or an entry is deleted.
        items(shortcuts.size, key = { shortcuts[it].id }) { index ->
            val device = shortcuts[index]
            // A row counts as connected only when ADB is up and its address matches the current
            // target. A USB connection has no current target, so the let yields null, the
            // comparison with true fails, and every quick device shows idle.
            val connected = adb.isConnected && adb.currentTarget?.let(device::matchesAddress) == true
            // busy reads a Compose mutableStateOf, so the spinner appears and disappears as the
            // shortcut action sets and clears activeDeviceActionId. onClick builds a new action on
            // each tap, so it reads the stored options and the current target at that moment.
            QuickDeviceRow(
                device = device,
                connected = connected,
                busy = viewModel.handlerStates.activeDeviceActionId.value == device.id,
                onClick = { deviceShortcutAction(viewModel, device, connected, haptics, context)() },
                onLongClick = EditDeviceIdAction(device, editingId),
            )
        }
        // USB rows have no key, so their position identifies them. The row whose device equals
        // adb.usbDevice shows as connected, and tapping it disconnects instead of connecting.
        items(usbDevices.size) { index ->
            val usb = usbDevices[index]
            val connected = adb.isConnected && adb.usbDevice == usb
            Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal, vertical = UiSpacing.Small)) {
                ArrowPreference(
                    title = usb.label,
                    summary = stringResource(if (connected) R.string.device_status_adb_connected else R.string.usb_connection),
                    onClick = { if (connected) viewModel.disconnectUsbDevice() else viewModel.connectUsbDevice(usb) },
                )
            }
        }
        // Reordering needs at least two quick devices, so the sort entry is hidden with zero or
        // one.
        if (shortcuts.size > 1) {
            item { ArrowPreference(title = stringResource(R.string.device_menu_quick_sort), onClick = { showReorder = true }) }
        }
        item { SmallTitle(stringResource(R.string.device_section_wireless_pairing)) }
        item { PairingCard(viewModel) }
        item { SmallTitle(stringResource(R.string.device_section_scrcpy)) }
        // The mirroring card receives only two flags, ADB connected and session present. It reads
        // the session itself when it needs the details.
        item { MirroringCard(viewModel, adb.isConnected, session != null, onSheet = { sheet = it }) }
        item { SmallTitle(stringResource(R.string.device_section_logs)) }
        item {
            Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal)) {
                Column(Modifier.padding(UiSpacing.large)) {
                    // Shows at most the newest 50 log entries. For a log of 120 entries, the
                    // entries at index 70 to 119 are drawn, oldest first.
                    log.takeLast(50).forEach { Text(it, style = MiuixTheme.textStyles.footnote1) }
                }
                ArrowPreference(title = stringResource(R.string.device_menu_clear_logs), onClick = EventLogger::clear)
            }
        }
    }

    // The reorder screen and the dialogs sit outside TabPage, so they overlay the whole tab rather
    // than scrolling with its items.
    ReorderDevicesScreen(show = showReorder, onDismissRequest = { showReorder = false })
    // The edit dialog is shown while editingId names an existing quick device. Dismissing it
    // resets editingId, and deleting the device also removes the match, so the dialog closes in
    // both cases.
    shortcuts.firstOrNull { it.id == editingId.value }?.let { device ->
        EditDeviceDialog(device, shortcuts, viewModel, onDismiss = { editingId.value = "" })
    }
    // At most one sheet is open at a time. Dismissing it sets sheet back to null, which removes
    // DeviceListSheet from composition.
    sheet?.let { DeviceListSheet(it, viewModel, onDismiss = { sheet = null }) }
}

/** The Devices tab's two bottom sheets. */
internal enum class DeviceSheet { RecentTasks, AllApps }

/** The status card's colour while mirroring; connected uses the primary colour, disconnected the surface. */
private val MIRRORING_COLOR = Color(0xFF2E9E5B)

/** The status card by the connection's state: its title, subtitle, colours and icon, and the session's size and codec. */
@Composable
private fun statusCardSpec(adb: DeviceAdbSessionState, session: ScrcpySessionInfo?): StatusCardSpec {
    val colors = MiuixTheme.colorScheme
    // The cases are checked in order, so a running session wins over a plain ADB connection. The
    // result is green mirroring with the Cast icon, otherwise the primary colour with Link,
    // otherwise the surface colour with LinkOff.
    val (titleRes, icon, container) = when {
        session != null -> Triple(R.string.device_status_mirroring, Icons.Rounded.Cast, MIRRORING_COLOR)
        adb.isConnected -> Triple(R.string.device_status_adb_connected, Icons.Rounded.Link, colors.primary)
        else -> Triple(R.string.device_status_adb_disconnected, Icons.Rounded.LinkOff, colors.surface)
    }
    // The text colour follows only adb.isConnected, so while mirroring the title and icon use
    // onPrimary on the green container, the same as for a plain connection.
    val onContainer = if (adb.isConnected) colors.onPrimary else colors.onSurface
    // The subtitle joins up to two lines: the current device label and a non-blank status line.
    // With neither present it is an empty string, which StatusCard then leaves out. Resolution
    // reads like "1080x2400" from the session, and resolution and codec both show "-" without one.
    return StatusCardSpec(
        big = StatusBigCardSpec(
            title = stringResource(titleRes),
            subtitle = listOfNotNull(
                adb.connectedDeviceLabel?.let { "${stringResource(R.string.device_status_current)}: $it" },
                adb.statusLine.takeIf { it.isNotBlank() }?.let { "${stringResource(R.string.device_status_state)}: $it" },
            ).joinToString("\n"),
            containerColor = container,
            titleColor = onContainer,
            subtitleColor = if (adb.isConnected) onContainer.copy(alpha = 0.8f) else colors.onSurfaceVariantSummary,
            icon = icon,
            iconTint = if (adb.isConnected) onContainer else colors.onSurfaceVariantSummary,
        ),
        firstSmall = StatusSmallCardSpec(stringResource(R.string.device_status_resolution), session?.let { "${it.width}x${it.height}" } ?: "-"),
        secondSmall = StatusSmallCardSpec(stringResource(R.string.device_status_codec), session?.codec ?: "-"),
    )
}

/**
 * Lays out a StatusCardSpec as one large coloured row with icon, title and optional subtitle,
 * above two equal-width small cards that each hold a title and a value.
 */
@Composable
private fun StatusCard(spec: StatusCardSpec) {
    Column(Modifier.padding(UiSpacing.PageItem), verticalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
        val big = spec.big
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(big.containerColor).padding(UiSpacing.large),
            horizontalArrangement = Arrangement.spacedBy(UiSpacing.PageItem),
        ) {
            // The icon has no content description because the title text beside it already states
            // the connection state.
            Icon(big.icon, contentDescription = null, tint = big.iconTint)
            Column(verticalArrangement = Arrangement.spacedBy(UiSpacing.Small)) {
                Text(big.title, style = MiuixTheme.textStyles.title2, color = big.titleColor)
                if (big.subtitle.isNotEmpty()) Text(big.subtitle, color = big.subtitleColor)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
            // The two small cards share the row equally, one weight each, whatever their value
            // lengths.
            listOf(spec.firstSmall, spec.secondSmall).forEach { small ->
                Card(Modifier.weight(1f)) {
                    Column(Modifier.padding(UiSpacing.PageItem)) {
                        Text(small.title, style = MiuixTheme.textStyles.footnote1, color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
                        Text(small.value)
                    }
                }
            }
        }
    }
}

/**
 * A quick device card shows its name, or "host:port" when the name is blank, and its connected or
 * idle state. The opt-in is required by combinedClickable, which gives the card both a tap and a
 * long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun QuickDeviceRow(device: DeviceShortcut, connected: Boolean, busy: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
    Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal, vertical = UiSpacing.Small)) {
        Column(Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(UiSpacing.large)) {
            Text(device.name.ifBlank { "${device.host}:${device.port}" })
            Text(
                stringResource(if (connected) R.string.device_status_adb_connected else R.string.device_status_idle),
                color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
            )
            // The spinner sits under the status text only while this device's connect or
            // disconnect is running.
            if (busy) OverlaySpinnerProgress(Modifier.padding(top = UiSpacing.Small))
        }
    }
}

/**
 * Renames or deletes one quick device. It saves a complete new DeviceShortcuts list through the
 * view model, built from the list passed in, then closes itself.
 */
@Composable
private fun EditDeviceDialog(device: DeviceShortcut, shortcuts: DeviceShortcuts, viewModel: DeviceTabViewModel, onDismiss: () -> Unit) {
    // Keyed on the device id, so the name field starts over from the stored name when the dialog
    // opens for another device.
    var name by remember(device.id) { mutableStateOf(device.name) }
    OverlayDialog(show = true, title = stringResource(R.string.cd_edit), onDismissRequest = onDismiss) {
        TextField(name, { name = it }, label = stringResource(R.string.label_device_name), singleLine = true)
        Row(Modifier.padding(top = UiSpacing.PageItem), horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
            // Delete keeps every shortcut whose id differs, which removes exactly this device even
            // when another shares its address.
            TextButton(stringResource(R.string.button_delete), onClick = {
                viewModel.saveShortcuts(DeviceShortcuts(shortcuts.filter { it.id != device.id }))
                onDismiss()
            }, modifier = Modifier.weight(1f))
            // Confirm replaces only this device's name, trimmed. Every other field and every other
            // device is kept as is.
            TextButton(stringResource(R.string.button_confirm), onClick = {
                viewModel.saveShortcuts(DeviceShortcuts(shortcuts.map { if (it.id == device.id) it.copy(name = name.trim()) else it }))
                onDismiss()
            }, modifier = Modifier.weight(1f), colors = ButtonDefaults.textButtonColorsPrimary())
        }
    }
}

/**
 * Collects a pairing address, port and code, and either discovers the pairing service or pairs
 * with what was typed.
 */
@Composable
private fun PairingCard(viewModel: DeviceTabViewModel) {
    val scope = rememberCoroutineScope()
    // host, port and discovering are MutableState holders rather than delegated vars because
    // pairingDiscover receives them and writes discovered values and its running flag into them.
    val host = remember { mutableStateOf("") }
    val port = remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    val discovering = remember { mutableStateOf(false) }
    Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal)) {
        Column(Modifier.padding(UiSpacing.large), verticalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
            Text(stringResource(R.string.device_pairing_desc), color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
            TextField(host.value, { host.value = it }, label = stringResource(R.string.label_ip_port), singleLine = true)
            TextField(port.value, { port.value = it }, label = stringResource(R.string.label_port), singleLine = true)
            TextField(code, { code = it }, label = stringResource(R.string.label_wlan_pairing_code), singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
                // The label and the enabled state both follow discovering, so a second discovery
                // cannot start until the running one has cleared the flag.
                TextButton(
                    text = stringResource(if (discovering.value) R.string.button_discovering else R.string.button_auto_discover),
                    enabled = !discovering.value,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            // Runs in the card's composition scope, so leaving the tab cancels a
                            // discovery in progress. The discovery uses the auto-reconnect
                            // discover timeout.
                            pairingDiscover(true, { viewModel.adbCoordinator.discoverPairingService(ADB_AUTO_RECONNECT_DISCOVER_TIMEOUT_MS) }, discovering, host, port)
                        }
                    },
                )
                // Pair passes the three fields as typed. Checking and parsing them is left to the
                // view model.
                TextButton(
                    text = stringResource(R.string.button_pair),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                    onClick = { viewModel.pair(host.value, port.value, code) },
                )
            }
        }
    }
}

/**
 * Start and stop for mirroring. While a session runs, the card adds the video preview, the virtual
 * button bar, the fullscreen button and the buttons that open the two sheets.
 */
@Composable
private fun MirroringCard(viewModel: DeviceTabViewModel, connected: Boolean, mirroring: Boolean, onSheet: (DeviceSheet) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val asBundle by viewModel._asBundle.collectAsState()
    // The button layout starts as null and is destructured into its outside and more parts once
    // the flow delivers it.
    val layout by viewModel.virtualButtonLayout.collectAsState(initial = null)
    Card(Modifier.padding(horizontal = UiSpacing.PageHorizontal)) {
        Column(Modifier.padding(UiSpacing.large), verticalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
            // Enabled only while ADB is connected. The same button starts a session or stops the
            // running one, depending on mirroring.
            TextButton(
                text = stringResource(if (mirroring) R.string.button_stop else R.string.button_start),
                enabled = connected,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.textButtonColorsPrimary(),
                onClick = { if (mirroring) viewModel.stopScrcpy() else viewModel.startScrcpy() },
            )
            if (mirroring) {
                // Reads the session here rather than taking it as a parameter.
                // rememberUpdatedState hands VideoPreview one State that always holds the latest
                // session, so its surface callback does not keep a stale one.
                val session = viewModel.connectionState.collectAsState().value.scrcpySession
                val controlsVisible = remember { mutableStateOf(true) }
                VideoPreview(rememberUpdatedState(session), controlsVisible)
                // Until the layout arrives, this returns from the Column's content. The button
                // bar, the fullscreen button and the sheet buttons are all left out until then,
                // while the preview above stays.
                val (outside, more) = layout ?: return@Column
                // The bar is drawn only when isPreviewControlsVisible accepts the tap-toggled flag
                // and the session. Tapping the preview hides the bar and tapping again shows it.
                if (isPreviewControlsVisible(true, controlsVisible.value, session)) VirtualButtonBar(outside, more).Preview(
                    enabled = true,
                    showText = asBundle.previewVirtualButtonShowText,
                    onAction = { action ->
                        when (action) {
                            VirtualButtonAction.RECENT_TASKS -> onSheet(DeviceSheet.RecentTasks)
                            VirtualButtonAction.ALL_APPS -> onSheet(DeviceSheet.AllApps)
                            // Paste runs only when the current session has a legacyPaste value. It
                            // reads the session at tap time, so a session that ended leaves the
                            // tap doing nothing.
                            VirtualButtonAction.PASTE_CLIPBOARD -> viewModel.connectionState.value.scrcpySession?.legacyPaste?.let { legacy ->
                                scope.launch { pasteLocalClipboard(context, legacy) { viewModel.pasteClipboardText(legacy, it) } }
                            }
                            else -> action.keycode?.let { scope.launch { runCatching { InjectKeycodeTask(viewModel.scrcpy, it)() } } }
                        }
                    },
                    passwordPopupContent = ComposableSingletonsDeviceTabScreen.passwordPickerContent,
                )
                // The fullscreen and sheet buttons duplicate the bar's entries, so they stay
                // reachable while the bar's controls are hidden.
                TextButton(stringResource(R.string.button_fullscreen), viewModel::requestFullscreen, Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(UiSpacing.medium)) {
                    TextButton(stringResource(R.string.bottomsheet_recent_tasks), { onSheet(DeviceSheet.RecentTasks) }, Modifier.weight(1f))
                    TextButton(stringResource(R.string.bottomsheet_all_apps), { onSheet(DeviceSheet.AllApps) }, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The session's video in the mirroring card, attached while the tab shows it (VideoOutputTarget.PREVIEW),
 * at the preview-card height of the settings; a tap shows or hides the preview's controls.
 */
@Composable
private fun VideoPreview(session: State<ScrcpySessionInfo?>, controlsVisible: MutableState<Boolean>) {
    // The surface lives in currentSurface, which the surface callback fills, so the resume
    // observer can attach it again later.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentSurface = remember { mutableStateOf<Surface?>(null) }
    // The card height is read from settings once per composition of the preview. A changed setting
    // takes effect the next time mirroring starts and the preview is composed again.
    val height = remember { loadMainSettings(context).devicePreviewCardHeightDp }
    // Keyed on the lifecycle owner. Entering the effect claims the video for the preview, and the
    // observer reattaches the kept surface on every resume, for example after returning from
    // fullscreen.
    DisposableEffect(lifecycleOwner) {
        VideoOutputTargetState.set(VideoOutputTarget.PREVIEW)
        // Back from fullscreen or the background, the preview takes the video again.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) currentSurface.value?.let { scope.launch { it.attachScrcpyVideoSurface() } }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PreviewCardDisposable({}, lifecycleOwner, observer)
    }
    // Keyed on Unit, so the surface's disposable runs once, when the preview leaves composition.
    DisposableEffect(Unit) { SurfaceDisposable(scope, currentSurface) }
    val description = stringResource(R.string.device_status_mirroring)
    Box(Modifier.fillMaxWidth().height(height.dp).clip(RoundedCornerShape(12.dp)).background(Color.Black)) {
        // The SurfaceView is created once by the factory. Its holder callback keeps currentSurface
        // in step with the surface's lifetime and reads the session through the State passed in.
        AndroidView(
            factory = { SurfaceView(it).apply { holder.addCallback(VideoSurfaceCallback(scope, currentSurface, session, scope)) } },
            modifier = Modifier.fillMaxSize(),
        )
        // A transparent box over the video takes the taps that toggle the controls and carries the
        // accessibility description for the preview.
        Box(Modifier.fillMaxSize().semantics { contentDescription = description }.pointerInput(Unit, PreviewCardTapHandler(controlsVisible)))
    }
}

/** The recent tasks or all apps of the device, loaded when the sheet opens; a tap starts the app. */
@Composable
internal fun DeviceListSheet(sheet: DeviceSheet, viewModel: DeviceTabViewModel, onDismiss: () -> Unit) {
    // loaded is keyed on the sheet, so switching between recent tasks and all apps shows the
    // loading text again until that list has been refreshed.
    var loaded by remember(sheet) { mutableStateOf(false) }
    val tasks by viewModel.recentTasks.collectAsState()
    val apps by viewModel.apps.collectAsState()
    LaunchedEffect(sheet) {
        // The refresh runs before loaded is set, so the empty-list text cannot appear for a list
        // that is still loading.
        if (sheet == DeviceSheet.RecentTasks) RefreshRecentTasksEffect(viewModel).run() else RefreshAppsEffect(viewModel).run()
        loaded = true
    }
    // Each row: its label, its package, and how a tap starts it.
    val entries: List<Triple<String, String, suspend () -> Unit>> = if (sheet == DeviceSheet.RecentTasks) {
        // A recent task without a label is listed under its package name. The package name is also
        // the row's summary.
        tasks.map { task -> Triple(task.label ?: task.packageName, task.packageName) { startRecentTask(task, viewModel.scrcpy) } }
    } else {
        apps.map { app -> Triple(app.label, app.packageName, StartAppAction(app, viewModel.scrcpy)::invoke) }
    }
    val titleRes = if (sheet == DeviceSheet.RecentTasks) R.string.bottomsheet_recent_tasks else R.string.bottomsheet_all_apps
    // The sheet is always shown while composed. Closing it goes through onDismiss, which removes
    // the sheet from the screen.
    OverlayBottomSheet(show = true, onDismissRequest = onDismiss, title = stringResource(titleRes)) {
        Column {
            when {
                !loaded -> Text(stringResource(if (sheet == DeviceSheet.RecentTasks) R.string.bottomsheet_loading_tasks else R.string.bottomsheet_loading_apps))
                entries.isEmpty() -> Text(stringResource(if (sheet == DeviceSheet.RecentTasks) R.string.bottomsheet_no_tasks else R.string.bottomsheet_no_apps))
                else -> entries.forEach { (label, packageName, start) ->
                    ArrowPreference(title = label, summary = packageName, onClick = {
                        viewModel.viewModelScope.launch { runCatching { start() } }
                        onDismiss()
                    })
                }
            }
        }
    }
}

/** Opens fullscreen control while a session runs; without one it reports that the session is gone. */
internal fun openFullscreenControl(viewModel: DeviceTabViewModel, onOpenFullscreenCompat: () -> Unit, context: Context) {
    // The session is checked when the request is handled, not when it was made, so a session that
    // ended in between shows the disconnected snackbar instead of opening fullscreen.
    if (viewModel.connectionState.value.scrcpySession != null) {
        onOpenFullscreenCompat()
    } else {
        AppRuntime.snackbar(R.string.vm_session_disconnected)
    }
}

/** Connects to [target] as AdbConnectAction does, over the view model's state, with the [ConnectOptions] of [target]. */
private fun adbConnectAction(viewModel: DeviceTabViewModel, target: ConnectionTarget, context: Context): AdbConnectAction {
    // ConnectOptions is built per call, so the connect uses the options stored right now for the
    // matching quick device's profile. currentTarget is a snapshot of the target before this
    // connect.
    val states = viewModel.handlerStates
    val options = ConnectOptions(viewModel, target)
    // The connection fields are the StateField views from handlerStates, so each write the action
    // makes updates the view model's ConnectionState. The connect host and port are fresh holders
    // seeded from target. Without a registered snackbar host, the action gets a new
    // SnackbarHostState of its own.
    return AdbConnectAction(
        target = target,
        context = context,
        quickDevices = states.quickDevices,
        scope = viewModel.viewModelScope,
        currentTarget = viewModel.connectionState.value.adbSession.currentTarget,
        sessionReconnectBlacklistHosts = viewModel.sessionReconnectBlacklistHosts,
        adbConnectedState = states.adbConnected,
        eventLog = states.eventLog,
        adbWorkerDispatcher = states.adbWorkerDispatcher,
        nativeCore = NativeCoreFacade,
        currentTargetHostState = states.currentTargetHost,
        currentTargetPortState = states.currentTargetPort,
        audioForwardingSupportedState = states.audioForwardingSupported,
        cameraMirroringSupportedState = states.cameraMirroringSupported,
        sessionInfoState = states.sessionInfo,
        statusLineState = states.statusLine,
        connectedDeviceLabelState = states.connectedDeviceLabel,
        snack = AppRuntime.snackbarHostState ?: SnackbarHostState(),
        audioEnabled = options.audioEnabled,
        onAudioEnabledChange = options.onAudioEnabledChange,
        videoSourcePreset = options.videoSourcePreset,
        onVideoSourcePresetChange = options.onVideoSourcePresetChange,
        connectHostState = mutableStateOf(target.host),
        connectPortState = mutableStateOf(target.port.toString()),
        serverRemotePath = options.serverRemotePath,
        customServerUri = options.customServerUri,
        onVideoEncoderOptionsChange = options.onVideoEncoderOptionsChange,
        onAudioEncoderOptionsChange = options.onAudioEncoderOptionsChange,
        onVideoEncoderTypeMapChange = options.onVideoEncoderTypeMapChange,
        onAudioEncoderTypeMapChange = options.onAudioEncoderTypeMapChange,
        videoEncoder = options.videoEncoder,
        videoEncoderOptions = options.videoEncoderOptions,
        onVideoEncoderChange = options.onVideoEncoderChange,
        audioEncoder = options.audioEncoder,
        audioEncoderOptions = options.audioEncoderOptions,
        onAudioEncoderChange = options.onAudioEncoderChange,
        onCameraSizeOptionsChange = options.onCameraSizeOptionsChange,
        cameraSizePreset = options.cameraSizePreset,
        onCameraSizePresetChange = options.onCameraSizePresetChange,
    )
}

/** A quick device's tap, built when it is tapped: DeviceShortcutAction over the view model's state, as [adbConnectAction] builds it. */
private fun deviceShortcutAction(
    viewModel: DeviceTabViewModel,
    device: DeviceShortcut,
    connected: Boolean,
    haptics: AppHaptics,
    context: Context,
): DeviceShortcutAction {
    // As in adbConnectAction, the options come from the stored profile of the quick device at this
    // address. currentTarget is rebuilt from the host and port state views as they read at the
    // time of the tap.
    val states = viewModel.handlerStates
    val options = ConnectOptions(viewModel, ConnectionTarget(device.host, device.port))
    // isConnectedTarget is the connected flag the row computed. The action passes adbConnecting,
    // which lets its run show in the view model's connecting flag, and activeDeviceActionId, which
    // drives the row's spinner.
    return DeviceShortcutAction(
        haptics = haptics,
        isConnectedTarget = connected,
        device = device,
        activeDeviceActionId = states.activeDeviceActionId,
        sessionReconnectBlacklistHosts = viewModel.sessionReconnectBlacklistHosts,
        host = device.host,
        port = device.port,
        currentTarget = ConnectionTarget(states.currentTargetHost.value, states.currentTargetPort.intValue),
        adbWorkerDispatcher = states.adbWorkerDispatcher,
        scope = viewModel.viewModelScope,
        nativeCore = NativeCoreFacade,
        adbConnected = states.adbConnected,
        currentTargetHost = states.currentTargetHost,
        currentTargetPort = states.currentTargetPort,
        audioForwardingSupported = states.audioForwardingSupported,
        cameraMirroringSupported = states.cameraMirroringSupported,
        sessionInfo = states.sessionInfo,
        statusLine = states.statusLine,
        connectedDeviceLabel = states.connectedDeviceLabel,
        context = context,
        quickDevices = states.quickDevices,
        eventLog = states.eventLog,
        snack = AppRuntime.snackbarHostState ?: SnackbarHostState(),
        adbConnecting = states.adbConnecting,
        audioEnabled = options.audioEnabled,
        onAudioEnabledChange = options.onAudioEnabledChange,
        videoSourcePreset = options.videoSourcePreset,
        onVideoSourcePresetChange = options.onVideoSourcePresetChange,
        connectHost = mutableStateOf(device.host),
        connectPort = mutableStateOf(device.port.toString()),
        serverRemotePath = options.serverRemotePath,
        customServerUri = options.customServerUri,
        onVideoEncoderOptionsChange = options.onVideoEncoderOptionsChange,
        onAudioEncoderOptionsChange = options.onAudioEncoderOptionsChange,
        onVideoEncoderTypeMapChange = options.onVideoEncoderTypeMapChange,
        onAudioEncoderTypeMapChange = options.onAudioEncoderTypeMapChange,
        videoEncoder = options.videoEncoder,
        videoEncoderOptions = options.videoEncoderOptions,
        onVideoEncoderChange = options.onVideoEncoderChange,
        audioEncoder = options.audioEncoder,
        audioEncoderOptions = options.audioEncoderOptions,
        onAudioEncoderChange = options.onAudioEncoderChange,
        onCameraSizeOptionsChange = options.onCameraSizeOptionsChange,
        cameraSizePreset = options.cameraSizePreset,
        onCameraSizePresetChange = options.onCameraSizePresetChange,
    )
}
