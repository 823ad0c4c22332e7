/*
 * Edits one profile's record file name template. The draft lives in a saveable TextFieldValue,
 * first filled from the bundle resolved out of storage. Saves never read a cached copy, because
 * the bundle is resolved again on each read through a hand-made State. Two DisposableEffects hand
 * saves to a single-threaded IO scope. One is keyed on the draft text and starts again on every
 * edit. The other is keyed on profileId and does its work when it is disposed. Tapping a row in
 * the placeholder legend appends that token to the end of the draft.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scaffolds.AppPageLazyColumn
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.preference.ArrowPreference

/** The template's placeholders with their descriptions, in the order the legend shows them. */
private val RECORD_PLACEHOLDERS = listOf(
    "yyyy" to R.string.record_desc_yyyy,
    "yy" to R.string.record_desc_yy,
    "MM" to R.string.record_desc_MM,
    "M" to R.string.record_desc_M,
    "dd" to R.string.record_desc_dd,
    "d" to R.string.record_desc_d,
    "HH" to R.string.record_desc_HH,
    "H" to R.string.record_desc_H,
    "hh" to R.string.record_desc_hh,
    "h" to R.string.record_desc_h,
    "mm" to R.string.record_desc_mm,
    "m" to R.string.record_desc_m,
    "ss" to R.string.record_desc_ss,
    "s" to R.string.record_desc_s,
    "timestamp" to R.string.record_desc_timestamp,
    "device_name" to R.string.record_desc_device_name,
    "device_ip" to R.string.record_desc_device_ip,
    "device_port" to R.string.record_desc_device_port,
    "video_codec" to R.string.record_desc_video_codec,
    "audio_codec" to R.string.record_desc_audio_codec,
    "width" to R.string.record_desc_width,
    "height" to R.string.record_desc_height,
)

/**
 * RootScreen.ScrcpyOptionRecord: the record file name template of [profileId] and its placeholders.
 * The name is saved when it changes and again when the screen is left.
 */
@Composable
fun RecordPreferencesScreen(profileId: String) {
    // Supplies the back action for the top bar's icon.
    val navigator = LocalRootNavigator.current
    // One save at a time, in launch order, and not tied to the composition: the save on leaving
    // runs after the last name change and still runs once the screen is gone.
    val taskScope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1)) }
    // Reads the stored bundle each time, so a save sees the one before it.
    val soBundleLatest = remember(profileId) {
        // This anonymous State keeps no value of its own. Each read of value calls
        // resolveConnectedScrcpyBundle on the current global and profile bundles for profileId.
        object : State<ScrcpyOptions.Bundle> {
            override val value
                get() = resolveConnectedScrcpyBundle(
                    profileId,
                    Storage.scrcpyOptions.bundleState.value,
                    Storage.scrcpyProfiles.bundleState.value,
                )
        }
    }
    // Keyed on profileId and saved with TextFieldValue.Saver, so the draft survives recreation.
    // The stored name is only read when no saved draft exists. A later change in storage does not
    // overwrite what is being typed.
    val draftTemplate = rememberSaveable(profileId, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(soBundleLatest.value.recordFilename))
    }
    // The effect results receive this holder, not the value, so each one can reach the newest
    // draft after later recompositions.
    val draftTemplateLatest = rememberUpdatedState(draftTemplate.value)
    // Disposed when the screen leaves the composition or profileId changes, and the save then runs
    // in taskScope. Its work is done at disposal, not at setup.
    DisposableEffect(profileId) { SaveRecordOnDispose(taskScope, profileId, soBundleLatest) }
    // Keyed on the text alone, so a cursor or selection change inside the TextFieldValue does not
    // restart it. Each typed character disposes the previous result and creates a new one.
    DisposableEffect(draftTemplate.value.text) {
        SaveRecordOnNameChange(taskScope, draftTemplateLatest, soBundleLatest, profileId)
    }
    // Shared by the top bar and the column below.
    val scrollBehavior = MiuixScrollBehavior()

    // The snackbar host comes from recordPreferencesSnackbarHost instead of AppRuntime directly.
    Scaffold(
        topBar = {
            TopAppBar(
                title = stringResource(R.string.record_title),
                navigationIcon = { IconButton(onClick = navigator.pop) { recordPreferencesBackIcon() } },
                scrollBehavior = scrollBehavior,
            )
        },
        snackbarHost = recordPreferencesSnackbarHost,
    ) { padding ->
        AppPageLazyColumn(padding, scrollBehavior) {
            // The template field. CardTextField works on a plain String.
            item {
                Card {
                    CardTextField(stringResource(R.string.record_filename_hint), draftTemplate.value.text) {
                        // Only the text is replaced, and the rest of the previous TextFieldValue
                        // is copied over.
                        draftTemplate.value = draftTemplate.value.copy(text = it)
                    }
                }
            }
            // The heading of the placeholder legend.
            item { SmallTitle(stringResource(R.string.record_format)) }
            item {
                Card {
                    // Each row shows a placeholder and its description. A tap appends the token,
                    // so "rec_" followed by a tap on "yyyy" gives "rec_yyyy". A new TextFieldValue
                    // then replaces the whole draft.
                    RECORD_PLACEHOLDERS.forEach { (placeholder, description) ->
                        ArrowPreference(
                            title = placeholder,
                            summary = stringResource(description),
                            onClick = {
                                val text = draftTemplate.value.text + placeholder
                                draftTemplate.value = TextFieldValue(text)
                            },
                        )
                    }
                }
            }
        }
    }
}
