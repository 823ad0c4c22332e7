/*
 * Edits one scrcpy option bundle at a time, either the global one or a profile's, chosen by a
 * saveable profile id. The bundle for that id is read from storage into local state, and every
 * control writes back a copy of it. A debounced LaunchedEffect stores the edits, and a
 * DisposableEffect stores them again when the screen is left. Options chosen from a list go
 * through OptionChoice. A tap sets choice, in some cases after fetching the device's listings. The
 * dialog's entries and the marked entry are derived from choice, and a pick writes the value into
 * the matching bundle field. Create, rename, delete and reorder of profiles go through dialogs and
 * a sheet whose confirms launch suspend helpers in the composition's scope.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.miuix.SpinnerEntry
import io.github.dorterix.scrcpyforandroid.miuix.SpinnerItemImpl
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.scaffolds.AppPageLazyColumn
import io.github.dorterix.scrcpyforandroid.scaffolds.ReorderableList
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Settings
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.DropdownDefaults
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.TabRow
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.menu.OverlayIconDropdownMenu
import top.yukonga.miuix.kmp.overlay.OverlayBottomSheet
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference

/**
 * RootScreen.Advanced: the scrcpy options of the global set and of each profile, in tabs, with the
 * profile menu. The tab shown first is the connected device's profile; switching tabs binds that
 * device to the chosen profile. The encoder and camera size choices are the lists the Devices tab's
 * connect read from the device.
 */
@Composable
fun ScrcpyAllOptionsScreen(viewModel: DeviceTabViewModel = viewModel()) {
    // Pops this screen and pushes the record screen for the selected profile.
    val navigator = LocalRootNavigator.current
    // Tab switches, listing fetches and profile dialog actions run here and are cancelled once the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Not tied to the composition, so the save launched on leaving still runs.
    val taskScope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // The fields render from soBundle, not from this collected state. This state is only passed on
    // to confirmProfileDialog.
    val soBundleSharedState = Storage.scrcpyOptions.bundleState.collectAsState()
    // Collected so that new, renamed, reordered or deleted profiles show up as tabs at once.
    val scrcpyProfilesState = Storage.scrcpyProfiles.bundleState.collectAsState()
    // Passed to the profile helpers and used to look up the connected device's name when a tab is
    // tapped.
    val qdBundleSharedState = Storage.quickDevices.bundleState.collectAsState()
    // The connection's profile id is only the first value. After that the chosen tab survives
    // recreation.
    val selectedProfileIdState = rememberSaveable { mutableStateOf(AppRuntime.currentConnectionProfileId.value) }
    val selectedProfileId = selectedProfileIdState.value
    // The stored bundle is read now, not through the collected state, so a profile created a
    // moment ago is found.
    val soBundleState = remember(selectedProfileId) { mutableStateOf(storedBundle(selectedProfileId)) }
    // Every control below assigns a copy of soBundle here. That restarts the save effect and
    // recomposes the fields.
    var soBundle by soBundleState
    // The delayed save and the dispose save read these holders, so each gets the latest id and
    // bundle even though it was started earlier.
    val selectedProfileIdLatest = rememberUpdatedState(selectedProfileId)
    val soBundleLatest = rememberUpdatedState(soBundle)
    // Keyed on soBundle, so each edit cancels the pending wait and starts a new one. A burst of
    // edits is saved once, BUNDLE_SAVE_DELAY after the last one.
    LaunchedEffect(soBundle) {
        delay(Settings.BUNDLE_SAVE_DELAY)
        // Skips the write when the bundle equals the stored one, for example right after a profile
        // switch has loaded it.
        if (soBundle != storedBundle(selectedProfileId)) {
            saveProfileBundle(saveBundleForProfileRef, selectedProfileIdLatest, soBundleLatest)
        }
    }
    // The Unit key sets this up once, so the save it hands to taskScope happens only when the
    // screen leaves the composition.
    DisposableEffect(Unit) { SaveBundleOnDispose(taskScope, saveBundleForProfileRef, selectedProfileIdLatest, soBundleLatest) }

    // The localized label of the global tab, also used in the Create dialog's copy-from list.
    val textGlobal = stringResource(ScrcpyOptions.GLOBAL_PROFILE_NAME_RES_ID)
    val profiles = scrcpyProfilesState.value.profiles
    // profileIds and profileTabs are parallel lists. Index 0 is "global" with its localized name,
    // then the profiles follow in stored order. Tab, dialog and menu indices map to ids through
    // these lists.
    val profileIds = listOf("global") + profiles.map { it.id }
    val profileTabs = listOf(textGlobal) + profiles.map { it.name }
    // indexOf gives -1 when the selected id is no longer among the profiles, for example just
    // after a delete. That -1 becomes 0, so the Global tab shows as selected.
    val selectedIndex = profileIds.indexOf(selectedProfileId).coerceAtLeast(0)

    // Null hides the profile dialog, and Create or Rename sets its mode.
    val activeProfileDialogState = remember { mutableStateOf<ProfileDialogMode?>(null) }
    // The id of the profile being renamed.
    val profileDialogTargetIdState = remember { mutableStateOf<String?>(null) }
    // The profile that Create copies from. It is reset to the current selection each time the
    // dialog opens.
    val profileDialogCopySourceIdState = remember { mutableStateOf<String?>(selectedProfileId) }
    // A non-null id shows the delete confirmation for that profile.
    val deletingProfileIdState = remember { mutableStateOf<String?>(null) }
    var profileName by remember { mutableStateOf("") }
    // Shows the sheet for reordering profiles.
    var managingProfiles by remember { mutableStateOf(false) }
    // A non-null choice gives options below a non-empty list, which opens ChoiceDialog. Setting it
    // back to null closes the dialog.
    var choice by remember { mutableStateOf<OptionChoice?>(null) }
    val scrollBehavior = MiuixScrollBehavior()
    // The listing caches: the codecs, cameras and displays that the options below read.
    val listings = NativeCoreFacade.scrcpy.listings
    // The encoder lists, encoder type maps and camera sizes kept in the view model.
    val states = viewModel.handlerStates
    // The choices list what the connected device has: its displays, its encoders' codecs, its cameras.
    fun fetchThenChoose(next: OptionChoice) = scope.launch {
        // The fetch finishes before choice is set, so the dialog opens with the lists just read.
        when (next) {
            OptionChoice.Display -> fetchDisplays(NativeCoreFacade.scrcpy)
            OptionChoice.CameraId -> fetchCameras(NativeCoreFacade.scrcpy)
            // A failed camera size listing keeps the previous sizes, and the dialog still opens.
            OptionChoice.CameraSize -> runCatching { states.cameraSizeOptions.value = listCameraSizes(NativeCoreFacade.scrcpy) }
            else -> fetchAllOptions(NativeCoreFacade.scrcpy)
        }
        // Set only after the fetch, and this is what opens the dialog.
        choice = next
    }

    // The top bar offers a new profile button and a menu. Rename and Delete are left out of the
    // menu while Global is selected.
    Scaffold(
        topBar = {
            TopAppBar(
                title = stringResource(R.string.scrcpyopt_title),
                navigationIcon = { IconButton(onClick = navigator.pop) { scrcpyOptionsBackIcon() } },
                actions = {
                    IconButton(onClick = {
                        profileName = ""
                        profileDialogCopySourceIdState.value = selectedProfileId
                        activeProfileDialogState.value = ProfileDialogMode.Create
                    }) { scrcpyOptionsNewProfileIcon() }
                    OverlayIconDropdownMenu(
                        entry = DropdownEntry(
                            listOfNotNull(
                                DropdownItem(text = stringResource(R.string.scrcpyopt_rename_profile), onClick = {
                                    profileName = profileTabs[selectedIndex]
                                    profileDialogTargetIdState.value = selectedProfileId
                                    activeProfileDialogState.value = ProfileDialogMode.Rename
                                }).takeIf { selectedProfileId != "global" },
                                DropdownItem(text = stringResource(R.string.scrcpyopt_delete_profile), onClick = {
                                    deletingProfileIdState.value = selectedProfileId
                                }).takeIf { selectedProfileId != "global" },
                                DropdownItem(text = stringResource(R.string.scrcpyopt_manage_profiles), onClick = {
                                    managingProfiles = true
                                }),
                            ),
                        ),
                        icon = scrcpyOptionsProfileManageIcon,
                    )
                },
                scrollBehavior = scrollBehavior,
            )
        },
        snackbarHost = scrcpyOptionsSnackbarHost,
    ) { padding ->
        AppPageLazyColumn(padding, scrollBehavior) {
            // A tab's index is turned into a profile id through profileIds before switchProfile
            // runs.
            item {
                TabRow(
                    tabs = profileTabs,
                    selectedTabIndex = selectedIndex,
                    onTabSelected = { index ->
                        scope.launch {
                            // The device name is worked out when the tap happens, from the quick
                            // devices collected at that moment.
                            switchProfile(
                                soBundleState,
                                profileIds[index],
                                profileTabs,
                                index,
                                connectedDeviceName(qdBundleSharedState.value),
                                selectedProfileIdState,
                                qdBundleSharedState,
                                textGlobal,
                            )
                        }
                    },
                )
            }
            // The video card.
            item {
                Card {
                    // With video true the switch shows unchecked, because checked means "No
                    // video".
                    OffSwitch(R.string.scrcpyopt_no_video, soBundle.video) { soBundle = soBundle.copy(video = it) }
                    OffSwitch(R.string.scrcpyopt_no_video_playback, soBundle.videoPlayback) { soBundle = soBundle.copy(videoPlayback = it) }
                    // Sources are a fixed list, so no fetch happens before the dialog opens.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_video_source),
                        summary = soBundle.videoSource,
                        onClick = { choice = OptionChoice.VideoSource },
                    )
                    // Fetches the device's options first, so the codec list reflects its encoders.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_video_codec),
                        summary = soBundle.videoCodec,
                        onClick = { fetchThenChoose(OptionChoice.VideoCodec) },
                    )
                    // Opens on the encoder list already held by the view model, without a fetch. A
                    // blank encoder is shown as Default.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_video_encoder),
                        summary = soBundle.videoEncoder.ifBlank { stringResource(R.string.text_default) },
                        onClick = { choice = OptionChoice.VideoEncoder },
                    )
                    // Only text that parses as a number reaches the bundle.
                    NumberField(stringResource(R.string.scrcpyopt_video_bitrate), soBundle.videoBitRate) {
                        soBundle = soBundle.copy(videoBitRate = it)
                    }
                    NumberField(stringResource(R.string.scrcpyopt_max_size), soBundle.maxSize) {
                        soBundle = soBundle.copy(maxSize = it)
                    }
                }
            }
            item {
                Card {
                    // A negative id is shown as Default, which matches the "-1" entry of the
                    // display choice.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_display_id),
                        summary = if (soBundle.displayId < 0) stringResource(R.string.text_default) else soBundle.displayId.toString(),
                        onClick = { fetchThenChoose(OptionChoice.Display) },
                    )
                    // Kept as typed, including blank.
                    CardTextField(stringResource(R.string.scrcpyopt_new_display), soBundle.newDisplay) { soBundle = soBundle.copy(newDisplay = it) }
                    CardTextField(stringResource(R.string.scrcpyopt_crop), soBundle.crop) { soBundle = soBundle.copy(crop = it) }
                    // Turning this on also shows a notice, but only while a snackbar host exists.
                    // Turning it off shows nothing.
                    SwitchPreference(
                        title = stringResource(R.string.scrcpyopt_turn_screen_off),
                        summary = stringResource(R.string.scrcpyopt_turn_screen_off_note),
                        checked = soBundle.turnScreenOff,
                        onCheckedChange = { on ->
                            soBundle = soBundle.copy(turnScreenOff = on)
                            if (on) AppRuntime.snackbarHostState?.let { scope.launch { showAdvancedConfigNotice(it) } }
                        },
                    )
                }
            }
            item {
                Card {
                    // A blank camera id is shown as Default and stored as "".
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_camera_id),
                        summary = soBundle.cameraId.ifBlank { stringResource(R.string.text_default) },
                        onClick = { fetchThenChoose(OptionChoice.CameraId) },
                    )
                    // Camera sizes are listed from the device before the dialog opens.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_camera_size),
                        summary = soBundle.cameraSize.ifBlank { stringResource(R.string.text_default) },
                        onClick = { fetchThenChoose(OptionChoice.CameraSize) },
                    )
                }
            }
            item {
                Card {
                    // Checked means audio is off.
                    OffSwitch(R.string.scrcpyopt_no_audio, soBundle.audio) { soBundle = soBundle.copy(audio = it) }
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_audio_codec),
                        summary = soBundle.audioCodec,
                        onClick = { fetchThenChoose(OptionChoice.AudioCodec) },
                    )
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_audio_encoder),
                        summary = soBundle.audioEncoder.ifBlank { stringResource(R.string.text_default) },
                        onClick = { choice = OptionChoice.AudioEncoder },
                    )
                }
            }
            item {
                Card {
                    OffSwitch(R.string.scrcpyopt_no_control, soBundle.control) { soBundle = soBundle.copy(control = it) }
                    // The summary is the label of the stored mode. A mode not in keyInjectModes
                    // gives a null summary.
                    ArrowPreference(
                        title = stringResource(R.string.scrcpyopt_key_inject_mode),
                        summary = keyInjectModes().firstOrNull { it.first == soBundle.keyInjectMode }?.second,
                        onClick = { choice = OptionChoice.KeyInjectMode },
                    )
                    // Checked means forwardKeyRepeat is false.
                    OffSwitch(R.string.scrcpyopt_no_key_repeat, soBundle.forwardKeyRepeat) { soBundle = soBundle.copy(forwardKeyRepeat = it) }
                    SwitchPreference(
                        title = stringResource(R.string.scrcpyopt_legacy_paste),
                        checked = soBundle.legacyPaste,
                        onCheckedChange = { soBundle = soBundle.copy(legacyPaste = it) },
                    )
                }
            }
            item {
                Card {
                    // A blank file name shows no summary. The record screen opens for the profile
                    // currently selected.
                    ArrowPreference(
                        title = stringResource(R.string.record_title),
                        summary = soBundle.recordFilename.ifBlank { null },
                        onClick = { navigator.push(RootScreen.ScrcpyOptionRecord(selectedProfileId)) },
                    )
                }
            }
        }
    }

    // The same dialog serves Create and Rename, with its mode taken from activeProfileDialogState.
    ProfileDialog(
        activeProfileDialogState = activeProfileDialogState,
        name = profileName,
        onNameChange = { profileName = it },
        profileIds = profileIds,
        profileTabs = profileTabs,
        copySourceIdState = profileDialogCopySourceIdState,
        onConfirm = {
            scope.launch {
                // The name is trimmed here, matching the trimmed duplicate check inside the
                // dialog.
                confirmProfileDialog(
                    soBundleState,
                    profileDialogCopySourceIdState.value,
                    profileName.trim(),
                    activeProfileDialogState,
                    selectedProfileIdState,
                    soBundleSharedState,
                    scrcpyProfilesState,
                    qdBundleSharedState,
                    profileDialogTargetIdState,
                    profileDialogCopySourceIdState,
                )
            }
        },
    )

    // The summary names the selected tab, because the id being deleted was taken from the
    // selection.
    OverlayDialog(
        show = deletingProfileIdState.value != null,
        title = stringResource(R.string.scrcpyopt_delete_profile),
        summary = stringResource(R.string.scrcpyopt_delete_confirm, profileTabs[selectedIndex]),
        onDismissRequest = { deletingProfileIdState.value = null },
    ) {
        // Confirm only launches deleteProfile with the states it needs.
        DialogButtons(
            confirmText = stringResource(R.string.button_delete),
            onDismiss = { deletingProfileIdState.value = null },
            onConfirm = { scope.launch { deleteProfile(deletingProfileIdState, qdBundleSharedState, selectedProfileIdState) } },
        )
    }

    // Lets the user reorder the profiles.
    OverlayBottomSheet(
        show = managingProfiles,
        title = stringResource(R.string.scrcpyopt_manage_profiles),
        onDismissRequest = { managingProfiles = false },
    ) {
        // Moved here at once, and in storage behind it.
        val order = remember(profiles) { mutableStateListOf(*profiles.toTypedArray()) }
        // The local list moves at once, and the stored order follows. For example, moving from 0
        // to 2 on [A, B, C] removes A to leave [B, C], then inserts it at 2 to give [B, C, A].
        ReorderableList(
            items = { order.map { ReorderableList.Item(key = it.id, title = it.name) } },
            onMove = { from, to ->
                order.add(to, order.removeAt(from))
                scope.launch { moveScrcpyProfile(from, to) }
            },
        )()
    }

    // The empty value stands for "Default", the same blank the summaries above show as Default.
    val default = listOf("" to stringResource(R.string.text_default))
    // Each entry pairs the stored value with its label, and the dialog shows only the labels.
    val options = when (choice) {
        OptionChoice.VideoSource -> VIDEO_SOURCES.map { it to it }
        // The distinct codecs of the fetched encoders. VIDEO_CODECS is used when none were
        // fetched.
        OptionChoice.VideoCodec -> codecs(listings.cachedVideoEncoders, VIDEO_CODECS).map { it to it }
        // Each label reads "encoder (type)", with the type from the fetched type map.
        OptionChoice.VideoEncoder -> default + states.videoEncoderOptions.value.map { it to "$it (${states.videoEncoderTypeMap.value[it]})" }
        OptionChoice.AudioEncoder -> default + states.audioEncoderOptions.value.map { it to "$it (${states.audioEncoderTypeMap.value[it]})" }
        // Cameras come from the listing cache. Nothing cached leaves only the Default entry.
        OptionChoice.CameraId -> default + listings.cachedCameras.orEmpty().map { it.id to "${it.id} (${it.facing}, ${it.size})" }
        OptionChoice.CameraSize -> default + states.cameraSizeOptions.value.map { it to it }
        OptionChoice.AudioCodec -> codecs(listings.cachedAudioEncoders, AUDIO_CODECS).map { it to it }
        OptionChoice.KeyInjectMode -> keyInjectModes()
        // Display ids are stored as strings here, with "-1" as Default, so they can be compared
        // with selectedValue and parsed back on pick.
        OptionChoice.Display -> listOf("-1" to stringResource(R.string.text_default)) +
            listings.cachedDisplays.orEmpty().map { "${it.id}" to "${it.id} (${it.width}x${it.height})" }
        // No choice gives no entries, which keeps ChoiceDialog hidden.
        null -> emptyList()
    }
    // The current value in the same encoding as the entries' values, used to mark the current
    // entry.
    val selectedValue = when (choice) {
        OptionChoice.VideoSource -> soBundle.videoSource
        OptionChoice.VideoCodec -> soBundle.videoCodec
        OptionChoice.VideoEncoder -> soBundle.videoEncoder
        OptionChoice.AudioEncoder -> soBundle.audioEncoder
        OptionChoice.CameraId -> soBundle.cameraId
        OptionChoice.CameraSize -> soBundle.cameraSize
        OptionChoice.AudioCodec -> soBundle.audioCodec
        OptionChoice.KeyInjectMode -> soBundle.keyInjectMode
        // toString, so a stored -1 matches the "-1" Default entry.
        OptionChoice.Display -> soBundle.displayId.toString()
        null -> null
    }
    // indexOfFirst gives -1 when the stored value is not offered, for example a codec the device's
    // encoders do not list, and then no row is marked.
    ChoiceDialog(options.map { it.second }, options.indexOfFirst { it.first == selectedValue }, { choice = null }) { index ->
        val value = options[index].first
        // The picked value goes into the field that choice names, and the new bundle restarts the
        // save effect.
        soBundle = when (choice) {
            OptionChoice.VideoSource -> soBundle.copy(videoSource = value)
            OptionChoice.VideoCodec -> soBundle.copy(videoCodec = value)
            OptionChoice.VideoEncoder -> soBundle.copy(videoEncoder = value)
            OptionChoice.AudioEncoder -> soBundle.copy(audioEncoder = value)
            OptionChoice.CameraId -> soBundle.copy(cameraId = value)
            OptionChoice.CameraSize -> soBundle.copy(cameraSize = value)
            OptionChoice.AudioCodec -> soBundle.copy(audioCodec = value)
            OptionChoice.KeyInjectMode -> soBundle.copy(keyInjectMode = value)
            // Every display entry's value is "-1" or an id turned into a string, so toInt parses
            // it back.
            OptionChoice.Display -> soBundle.copy(displayId = value.toInt())
            null -> soBundle
        }
        // Clears choice, which empties options and closes the dialog.
        choice = null
    }
}

/**
 * Each value chooses both the entries offered and the bundle field a pick writes.
 */
private enum class OptionChoice { VideoSource, VideoCodec, VideoEncoder, AudioCodec, AudioEncoder, KeyInjectMode, Display, CameraId, CameraSize }

/**
 * The only choice list that is never fetched.
 */
private val VIDEO_SOURCES = listOf("display", "camera")
/**
 * Offered when no video encoders have been fetched.
 */
private val VIDEO_CODECS = listOf("h264", "h265", "av1")
/**
 * Offered when no audio encoders have been fetched.
 */
private val AUDIO_CODECS = listOf("opus", "aac", "flac", "raw")

/** The codecs of [encoders]; [known] while none were fetched. */
private fun codecs(encoders: List<Scrcpy.EncoderInfo>?, known: List<String>) =
    encoders?.map { it.codec }?.distinct()?.ifEmpty { null } ?: known

/** The server's key inject modes with their labels. */
@Composable
private fun keyInjectModes() = listOf(
    "mixed" to stringResource(R.string.scrcpyopt_default_mixed),
    "prefer_text" to stringResource(R.string.scrcpyopt_prefer_text),
    "raw_key_events" to stringResource(R.string.scrcpyopt_raw_key_events),
)

/** The stored options of [profileId]; "global" and unknown ids give the global options. */
private fun storedBundle(profileId: String) = resolveConnectedScrcpyBundle(
    profileId,
    Storage.scrcpyOptions.bundleState.value,
    Storage.scrcpyProfiles.bundleState.value,
)

/** The connected device's quick device name, else its address; null when none is connected. */
private fun connectedDeviceName(qdBundle: QuickDevices.Bundle): String? {
    // Without a current adb target there is no connected device and so no name.
    val target = NativeAdbService.currentTarget ?: return null
    // The first quick device whose address matches the target.
    val shortcut = DeviceShortcuts.unmarshalFrom(qdBundle.quickDevicesList).firstOrNull { it.matchesAddress(target) }
    // A missing or blank quick device name falls back to "host:port".
    return shortcut?.name?.ifBlank { null } ?: "${target.host}:${target.port}"
}

/** A whole number; text that is no number is shown but not kept. */
@Composable
private fun NumberField(label: String, value: Int, onValueChange: (Int) -> Unit) {
    // Keyed on value, so a change from outside, such as a profile switch, resets the text. Typing
    // "12a" keeps showing "12a" while the stored value stays 12. Clearing the field leaves the
    // stored value unchanged.
    var text by remember(value) { mutableStateOf(value.toString()) }
    CardTextField(label, text, KeyboardOptions(keyboardType = KeyboardType.Number)) { changed ->
        text = changed
        // A number that differs from the stored one changes value, which re-keys text to
        // value.toString(). For example, with 0 stored, typing "007" stores 7 and the field then
        // shows "7".
        changed.toIntOrNull()?.let(onValueChange)
    }
}

/** A one-line text field across its card. */
@Composable
internal fun CardTextField(
    label: String,
    value: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onValueChange: (String) -> Unit,
) = TextField(
    value = value,
    onValueChange = onValueChange,
    modifier = Modifier.fillMaxWidth().padding(UiSpacing.contentHorizontal),
    label = label,
    keyboardOptions = keyboardOptions,
    singleLine = true,
)

/** A switch for an option that is on unless turned off: checked means off ("No video"). */
@Composable
private fun OffSwitch(@StringRes title: Int, on: Boolean, onChange: (Boolean) -> Unit) = SwitchPreference(
    title = stringResource(title),
    checked = !on,
    onCheckedChange = { onChange(!it) },
)

/** Create (with the profile to copy from) or Rename; the name must be new and not blank. */
@Composable
private fun ProfileDialog(
    activeProfileDialogState: MutableState<ProfileDialogMode?>,
    name: String,
    onNameChange: (String) -> Unit,
    profileIds: List<String>,
    profileTabs: List<String>,
    copySourceIdState: MutableState<String?>,
    onConfirm: () -> Unit,
) {
    // Null hides the dialog.
    val mode = activeProfileDialogState.value
    // The trimmed name is checked against every tab label, including the global one. On Rename,
    // the profile's current name also counts as a duplicate, so confirm stays off until the name
    // changes.
    val duplicate = name.trim() in profileTabs
    OverlayDialog(
        show = mode != null,
        title = stringResource(if (mode == ProfileDialogMode.Rename) R.string.scrcpyopt_rename_profile else R.string.scrcpyopt_new_profile),
        onDismissRequest = { activeProfileDialogState.value = null },
    ) {
        TextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(R.string.scrcpyopt_profile_name),
            singleLine = true,
        )
        // Only a hint. Blocking happens through confirmEnabled.
        if (duplicate) Text(stringResource(R.string.scrcpyopt_duplicate_name_hint))
        // The copy-from list appears only when creating.
        if (mode == ProfileDialogMode.Create) {
            SmallTitle(stringResource(R.string.scrcpyopt_copy_from))
            // Rows follow profileTabs order. The row whose id equals the copy source is marked,
            // and a tap sets that id.
            profileTabs.forEachIndexed { index, tab ->
                SpinnerItemImpl(
                    entry = SpinnerEntry(title = tab),
                    entryCount = profileTabs.size,
                    isSelected = profileIds[index] == copySourceIdState.value,
                    index = index,
                    spinnerColors = DropdownDefaults.dropdownColors(),
                    dialogMode = true,
                ) { copySourceIdState.value = profileIds[it] }
            }
        }
        // Confirm is disabled for a blank or duplicate name.
        DialogButtons(
            confirmText = stringResource(R.string.button_confirm),
            onDismiss = { activeProfileDialogState.value = null },
            onConfirm = onConfirm,
            confirmEnabled = name.isNotBlank() && !duplicate,
        )
    }
}

/** Cancel and a primary confirm button side by side. */
@Composable
internal fun DialogButtons(
    confirmText: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean = true,
) {
    // Cancel and confirm share the row equally, spaced by the content padding.
    Row(horizontalArrangement = Arrangement.spacedBy(UiSpacing.contentHorizontal)) {
        TextButton(stringResource(R.string.button_cancel), onDismiss, Modifier.weight(1f))
        TextButton(
            text = confirmText,
            onClick = onConfirm,
            modifier = Modifier.weight(1f),
            enabled = confirmEnabled,
            colors = ButtonDefaults.textButtonColorsPrimary(),
        )
    }
}

/** A dialog of [labels] with the [selectedIndex] one marked; shown while there are labels. */
@Composable
internal fun ChoiceDialog(
    labels: List<String>,
    selectedIndex: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    // Showing depends only on labels being non-empty, so a caller hides it by passing an empty
    // list.
    OverlayDialog(show = labels.isNotEmpty(), onDismissRequest = onDismiss) {
        // Each row reports its own index to onSelect. A selectedIndex of -1 marks none.
        labels.forEachIndexed { index, label ->
            SpinnerItemImpl(
                entry = SpinnerEntry(title = label),
                entryCount = labels.size,
                isSelected = index == selectedIndex,
                index = index,
                spinnerColors = DropdownDefaults.dropdownColors(),
                dialogMode = true,
                onSelectedIndexChange = onSelect,
            )
        }
    }
}
