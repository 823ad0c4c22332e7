/*
 * The settings tab reads and writes one app-settings bundle through a state remembered from
 * Storage.appSettings.bundleState, with saveBundleSync passed as its save step. Switches, text
 * fields and pickers change the bundle by copying it with one field replaced. System document
 * pickers hand each chosen URI to key, font or server helpers that run in the composition's
 * coroutine scope, and a cancelled picker does nothing. A single ChoiceDialog serves both the
 * theme and language lists; the `choice` state selects its options, its selected index and how a
 * pick is stored. The update row shows the latest value of AppUpdateChecker.result.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import io.github.dorterix.scrcpyforandroid.BuildConfig
import io.github.dorterix.scrcpyforandroid.LockscreenPasswordActivity
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppUpdateChecker
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.storage.rememberBundleState
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference
import top.yukonga.miuix.kmp.theme.ColorSchemeMode

/** The Settings tab: ADB keys, terminal font, appearance, language, the update check and the other pages. */
@Composable
fun SettingsScreen(title: String) {
    val navigator = LocalRootNavigator.current
    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // The state object is kept apart from the `asBundle` delegate so that helpers such as
    // importTerminalFont and clearTerminalFontJob can write the bundle themselves.
    val asBundleState = rememberBundleState(Storage.appSettings.bundleState, ::saveBundleSync)
    var asBundle by asBundleState
    // Null means the choice dialog is closed; Theme or Language opens it with that list.
    var choice by remember { mutableStateOf<SettingsChoice?>(null) }
    var confirmReset by remember { mutableStateOf(false) }

    // CreateDocument takes the suggested file name as its launch argument and returns a null URI
    // when the user cancels, so the export only runs for a real destination.
    val exportPublic = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/x-pem-file")) { uri ->
        uri?.let { scope.launch { exportPublicKey(context, it) } }
    }
    val exportPrivate = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/x-pem-file")) { uri ->
        uri?.let { scope.launch { exportAdbPrivateKey(context, it) } }
    }
    val importPublic = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importAdbPublicKey(context, it) } }
    }
    val importPrivate = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importAdbPrivateKey(context, it) } }
    }
    // The picker is reduced to a no-argument lambda. It also accepts application/octet-stream, so
    // font files that a provider labels only as binary can still be picked.
    val fontPicker = TerminalFontPicker(
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { scope.launch { importTerminalFont(context, it, asBundleState) } }
        }.let { launcher -> { launcher.launch(arrayOf("font/*", "application/octet-stream")) } }
    )

    // Any file type can be chosen; only the URI string is stored, not the file's content.
    val serverPicker = ServerPicker(
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let {
                // The grant is kept, so the session start can read the file after a restart.
                runCatching { context.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                // runCatching ignores a failed grant, so the URI is stored even when the
                // persistable permission was not taken.
                asBundle = asBundle.copy(customServerUri = it.toString())
            }
        }.let { launcher -> { launcher.launch(arrayOf("*/*")) } }
    )

    TabPage(title) {
        item { SmallTitle(stringResource(R.string.pref_title_custom_adb_key)) }
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.pref_title_adb_public_key),
                    summary = stringResource(R.string.pref_adb_key_export_public_summary),
                    onClick = { scope.launch { exportAdbKeyJob("public", context) } },
                    endActions = {
                        IconButton(onClick = { exportPublic.launch("adbkey.pub.pem") }) { settingsExportPublicKeyIcon() }
                        IconButton(onClick = { importPublic.launch(arrayOf("*/*")) }) { settingsImportPublicKeyIcon() }
                    },
                )
                // For the private key, the row and its export icon do the same thing: both open
                // the save picker with "adbkey" as the suggested name.
                ArrowPreference(
                    title = stringResource(R.string.pref_title_adb_private_key),
                    summary = stringResource(R.string.pref_adb_key_export_private_summary),
                    onClick = { exportPrivate.launch("adbkey") },
                    endActions = {
                        IconButton(onClick = { exportPrivate.launch("adbkey") }) { settingsExportPrivateKeyIcon() }
                        IconButton(onClick = { importPrivate.launch(arrayOf("*/*")) }) { settingsImportPrivateKeyIcon() }
                    },
                )
                // This only opens the confirmation dialog; the keys are reset from its confirm
                // button.
                ArrowPreference(
                    title = stringResource(R.string.pref_adb_key_regenerate),
                    onClick = { confirmReset = true },
                )
            }
        }
        item { SmallTitle(stringResource(R.string.pref_title_custom_font)) }
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.pref_title_custom_font),
                    summary = asBundle.terminalFontFilename.ifBlank { stringResource(R.string.pref_hint_builtin_font) },
                    onClick = fontPicker.pick,
                    endActions = {
                        IconButton(onClick = fontPicker.pick) { settingsSelectFontIcon() }
                        IconButton(onClick = { scope.launch { clearTerminalFontJob(context, asBundleState) } }) { settingsFontClearIcon() }
                    },
                )
            }
        }
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.pref_title_appearance_mode),
                    summary = themeModeOptions().getOrNull(asBundle.themeBaseIndex)?.label,
                    onClick = { choice = SettingsChoice.Theme },
                )
                SwitchPreference(
                    title = stringResource(R.string.pref_title_blur),
                    summary = stringResource(R.string.pref_summary_blur),
                    checked = asBundle.blur,
                    onCheckedChange = { asBundle = asBundle.copy(blur = it) },
                )
                ArrowPreference(
                    title = stringResource(R.string.pref_title_language),
                    summary = languageOptions().firstOrNull { it.first == asBundle.appLanguage }?.second,
                    onClick = { choice = SettingsChoice.Language },
                )
            }
        }
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.scrcpyopt_title),
                    onClick = { navigator.push(RootScreen.Advanced) },
                )
                ArrowPreference(
                    title = stringResource(R.string.pref_title_custom_binary),
                    summary = asBundle.customServerUri.ifBlank { null },
                    onClick = serverPicker.pick,
                    endActions = {
                        IconButton(onClick = serverPicker.pick) { settingsSelectFileIcon() }
                        IconButton(onClick = { asBundle = asBundle.copy(customServerUri = "") }) { settingsClearIcon() }
                    },
                )
                // Each edit in the field copies the whole bundle with the new text.
                CardTextField(stringResource(R.string.pref_title_custom_binary_version), asBundle.customServerVersion) { asBundle = asBundle.copy(customServerVersion = it) }
                CardTextField(stringResource(R.string.pref_title_remote_path), asBundle.serverRemotePath) { asBundle = asBundle.copy(serverRemotePath = it) }
            }
        }
        item {
            Card {
                ArrowPreference(
                    title = stringResource(R.string.pref_title_virtual_button_sort),
                    summary = stringResource(R.string.pref_summary_virtual_button_sort),
                    onClick = { navigator.push(RootScreen.VirtualButtonOrder) },
                )
                SwitchPreference(
                    title = stringResource(R.string.pref_title_debug_info),
                    summary = stringResource(R.string.pref_summary_debug_info),
                    checked = asBundle.fullscreenDebugInfoEnabled,
                    onCheckedChange = { asBundle = asBundle.copy(fullscreenDebugInfoEnabled = it) },
                )
                ArrowPreference(
                    title = stringResource(R.string.pref_title_password_autofill),
                    summary = stringResource(R.string.pref_summary_password_autofill),
                    onClick = { context.startActivity(LockscreenPasswordActivity.createIntent(context)) },
                )
            }
        }
        item {
            Card {
                // The card recomposes whenever the checker publishes a new result; while the value
                // is null, the row has no summary.
                val update by AppUpdateChecker.result.collectAsState()
                ArrowPreference(
                    title = stringResource(R.string.pref_update_current, BuildConfig.VERSION_NAME),
                    summary = update?.let { updateSummary(it) },
                    onClick = { scope.launch { saveAndCheckUpdates(System.currentTimeMillis()) } },
                )
                ArrowPreference(
                    title = stringResource(R.string.about_title),
                    onClick = { navigator.push(RootScreen.About) },
                )
            }
        }
    }

    // The dialog is visible only while confirmReset is true; dismissing it or pressing either
    // button sets confirmReset back to false.
    OverlayDialog(
        show = confirmReset,
        title = stringResource(R.string.pref_adb_key_reset_confirm_title),
        summary = stringResource(R.string.pref_adb_key_reset_confirm_summary),
        onDismissRequest = { confirmReset = false },
    ) {
        DialogButtons(
            confirmText = stringResource(R.string.button_confirm),
            onDismiss = { confirmReset = false },
            onConfirm = {
                confirmReset = false
                scope.launch { resetAdbKeysJob() }
            },
        )
    }

    // The options are built for whichever list is open; with no choice the list is empty.
    val options = when (choice) {
        SettingsChoice.Theme -> themeModeOptions().map { it.label }
        SettingsChoice.Language -> languageOptions().map { it.second }
        null -> emptyList()
    }
    val languages = languageOptions()
    // For the language list, indexOfFirst returns -1 when the stored tag is not among the options.
    // The else branch is also evaluated while choice is null.
    val selectedIndex = when (choice) {
        SettingsChoice.Theme -> asBundle.themeBaseIndex
        else -> languages.indexOfFirst { it.first == asBundle.appLanguage }
    }
    // The picked index refers to the same list order used to build the options. For example,
    // picking the third theme entry stores themeBaseIndex 2, which is the Dark entry.
    ChoiceDialog(options, selectedIndex, { choice = null }) { selected ->
        when (choice) {
            // The theme index goes through the local bundle state. The language is written with
            // Storage.appSettings.updateBundle inside a coroutine, and only then is the activity
            // recreated.
            SettingsChoice.Theme -> asBundle = asBundle.copy(themeBaseIndex = selected)
            else -> scope.launch {
                // The language applies from the base context, so the activity starts again.
                Storage.appSettings.updateBundle { copy(appLanguage = languages[selected].first) }
                // If no activity is available, the new language is stored but the screen is not
                // recreated.
                activity?.recreate()
            }
        }
        // The `when` has already read choice at this point, so clearing it here closes the dialog
        // without changing which branch ran; the launched language coroutine still completes
        // afterwards.
        choice = null
    }
}

/**
 * Marks which list the shared choice dialog is showing.
 */
private enum class SettingsChoice { Theme, Language }

/** In themeBaseIndex order. */
@Composable
private fun themeModeOptions() = listOf(
    ThemeModeOption(stringResource(R.string.theme_follow_system), ColorSchemeMode.System),
    ThemeModeOption(stringResource(R.string.theme_light), ColorSchemeMode.Light),
    ThemeModeOption(stringResource(R.string.theme_dark), ColorSchemeMode.Dark),
)

/** Language tags with their labels; the empty tag keeps the system's language. */
@Composable
private fun languageOptions() = listOf(
    "" to stringResource(R.string.language_follow_system),
    "en" to stringResource(R.string.language_english),
    "zh-CN" to stringResource(R.string.language_chinese),
)

/**
 * Maps each update-check state to its summary text. A Latest result picks a different string when
 * it is a prerelease, Found passes its version into the text, and Failed passes its reason.
 */
@Composable
private fun updateSummary(result: AppUpdateChecker.Result) = when (result) {
    AppUpdateChecker.Result.Checking -> stringResource(R.string.pref_update_checking)
    is AppUpdateChecker.Result.Latest ->
        stringResource(if (result.prerelease) R.string.pref_update_prerelease_latest else R.string.pref_update_latest)
    is AppUpdateChecker.Result.Found -> stringResource(R.string.pref_update_found, result.version)
    AppUpdateChecker.Result.Newer -> stringResource(R.string.pref_update_newer)
    is AppUpdateChecker.Result.Failed -> stringResource(R.string.pref_update_failed, result.reason)
}
