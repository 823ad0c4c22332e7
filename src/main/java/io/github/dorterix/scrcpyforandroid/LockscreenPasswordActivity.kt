/*
 * Shows a screen for managing stored lockscreen password entries: listing, creating, renaming,
 * deleting and reordering them, plus a switch that makes creation require device authentication.
 * The activity sets the locale and the secure window flag, asks PasswordRepository to refresh, and
 * hosts the screen inside a theme and snackbar setup. The screen keeps a local draft of the
 * settings bundle and writes it back after a delay and again when the screen is disposed. A create
 * request passes through a pending flag and an effect, which authenticates first when the draft
 * requires it and then opens the editor sheet. The sheet's confirm callback filters the inputs and
 * calls the repository.
 */
package io.github.dorterix.scrcpyforandroid

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.fragment.app.FragmentActivity
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.LocalSnackbarController
import io.github.dorterix.scrcpyforandroid.services.SnackbarController
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.ui.createThemeController
import java.util.Locale
import top.yukonga.miuix.kmp.basic.SnackbarHostState
import top.yukonga.miuix.kmp.theme.MiuixTheme
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Password
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.password.BiometricGate
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState
import io.github.dorterix.scrcpyforandroid.password.PasswordEntry
import io.github.dorterix.scrcpyforandroid.password.PasswordSanitizer
import io.github.dorterix.scrcpyforandroid.scaffolds.LazyColumn
import io.github.dorterix.scrcpyforandroid.scaffolds.ReorderableList
import io.github.dorterix.scrcpyforandroid.storage.Settings
import io.github.dorterix.scrcpyforandroid.ui.confirm
import io.github.dorterix.scrcpyforandroid.ui.contextClick
import io.github.dorterix.scrcpyforandroid.ui.rememberBlurBackdrop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.SnackbarHost
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.menu.OverlayIconDropdownMenu
import top.yukonga.miuix.kmp.overlay.OverlayBottomSheet
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference

/**
 * The window flag and the repository refresh run before setContent, so both are in place before
 * the first composition.
 */
class LockscreenPasswordActivity : FragmentActivity() {

    /**
     * Wraps the base context in a locale-specific configuration context when the stored language
     * tag is non-empty; an empty tag keeps the incoming context and so the system locale. For a
     * tag such as "fr", the resource configuration is copied, its locale is set to fr, and a new
     * context is built from the copy, which leaves the original configuration unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = newBase.run {
            val lang = MainActivity.getAppLanguageTag(this)
            if (lang.isNotEmpty()) {
                val config = Configuration(resources.configuration)
                config.setLocale(Locale.forLanguageTag(lang))
                createConfigurationContext(config)
            } else {
                this
            }
        }
        // This runs in attachBaseContext, before any resources are read, so every stringResource
        // lookup on the screen resolves against the chosen locale.
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays. It is set before any content is drawn, so no unprotected frame appears.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Called before setContent, so the refresh is requested before the screen first collects
        // entriesState.
        PasswordRepository.refresh()
        setContent {
            // Collected so that changes to the theme fields in the stored bundle recompose the
            // theme below.
            val bundleState = Storage.appSettings.bundleState.collectAsState()
            val snackbarHostState = remember { SnackbarHostState() }
            val snackbarScope = rememberCoroutineScope()
            // Keyed on the composition's scope, so the controller is rebuilt only if that scope
            // changes and snackbars it launches are cancelled with the composition.
            val snackbarController = remember(snackbarScope) {
                SnackbarController(snackbarScope, snackbarHostState)
            }
            // Registers this host state with AppRuntime for as long as the composition lives. The
            // returned function is called on dispose, so a disposed host does not stay registered.
            DisposableEffect(snackbarHostState) {
                val unregister = AppRuntime.registerSnackbarHostState(snackbarHostState)
                onDispose { unregister() }
            }
            // The theme controller is rebuilt only when one of these five theme fields changes;
            // other bundle edits reuse the existing controller.
            MiuixTheme(
                controller = remember(
                    bundleState.value.themeBaseIndex,
                    bundleState.value.monet,
                    bundleState.value.monetSeedIndex,
                    bundleState.value.monetPaletteStyle,
                    bundleState.value.monetColorSpec
                ) {
                    createThemeController(bundleState.value)
                }
            ) {
                CompositionLocalProvider(
                    LocalSnackbarController provides snackbarController
                ) {
                    // Inside setContent, this refers to the activity, which the screen needs for
                    // finishing, the back dispatcher, its lifecycle and authentication prompts.
                    LockscreenPasswordScreen(
                        activity = this,
                        hostState = snackbarHostState
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Builds the explicit intent that other screens use to open this activity.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, LockscreenPasswordActivity::class.java)
    }
}

/**
 * Owns all state for the password screen and passes plain values and callbacks down to
 * LockscreenPasswordPage and PasswordEditorSheet.
 */
@Composable
fun LockscreenPasswordScreen(
    activity: LockscreenPasswordActivity,
    hostState: SnackbarHostState,
) {
    val scope = rememberCoroutineScope()
    // Not tied to the composition, so a job launched here from onDispose still runs after the
    // screen leaves. SupervisorJob keeps one failed job from cancelling the others.
    val scopeIO = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val behavior = MiuixScrollBehavior()
    val bundleHolder = Storage.appSettings.bundleState.collectAsState()
    val haptic = LocalHapticFeedback.current

    // 本地草稿同步（防抖回写）
    val bundle by bundleHolder
    // Always holds the latest stored bundle, so the debounced save effect can compare against it
    // without being restarted by storage changes.
    val latestBundle by rememberUpdatedState(bundleHolder.value)
    // The draft is keyed on the stored bundle, so any new stored value starts a fresh draft equal
    // to it. Being saveable, the draft survives activity recreation.
    val asBundleState = rememberSaveable(bundle) { mutableStateOf(bundleHolder.value) }
    var asBundle by asBundleState
    val asBundleLatest by rememberUpdatedState(asBundle)
    // Copies a new stored bundle into the draft when they differ, so the draft follows storage
    // changes.
    LaunchedEffect(bundle) {
        if (asBundle != bundleHolder.value) {
            asBundle = bundleHolder.value
        }
    }
    // Each change to the draft restarts this effect and cancels the pending delay, so a save
    // happens only after the draft has been stable for BUNDLE_SAVE_DELAY. For example, flipping
    // the switch on and off within the delay cancels the first run, and the second run finds the
    // draft equal to storage and skips the save.
    LaunchedEffect(asBundle) {
        delay(Settings.BUNDLE_SAVE_DELAY)
        if (asBundle != latestBundle) {
            Storage.appSettings.saveBundle(asBundle)
        }
    }
    // The composition scope is already cancelled when onDispose runs, so the final save is
    // launched on scopeIO. It saves asBundleLatest without comparing it to storage.
    DisposableEffect(Unit) {
        // 离开页面时立即保存草稿
        onDispose {
            scopeIO.launch {
                Storage.appSettings.saveBundle(asBundleLatest)
            }
        }
    }

    val entriesHolder = PasswordRepository.entriesState.collectAsState()
    val list by entriesHolder
    // A request flag that is set by the menu and by the empty-list card and consumed by the effect
    // below.
    var pendingCreate by rememberSaveable { mutableStateOf(false) }
    // Starts true when BiometricGate reports an insecure device. It is saveable, so after the user
    // agrees the dialog stays hidden across recreation but appears again on a new launch.
    var noLockDialog by rememberSaveable { mutableStateOf(!BiometricGate.isDeviceSecure()) }
    // Kept as a holder rather than only a delegate because the holder itself is handed to
    // disableLockscreenPassword.
    val authLostDialogState = rememberSaveable { mutableStateOf(false) }
    var authLostDialog by authLostDialogState
    var deleteTargetId by rememberSaveable { mutableStateOf<String?>(null) }
    var dialogMode by rememberSaveable { mutableStateOf<PasswordDialogMode?>(null) }
    var editingId by rememberSaveable { mutableStateOf<String?>(null) }
    // Seeds the editor's name field and is one of the field's remember keys, so changing it resets
    // what the user typed.
    var editorInitialName by rememberSaveable { mutableStateOf("") }

    // Clearing editorInitialName on pause or stop changes a key of the sheet's name field, so the
    // field starts empty again. For example, while renaming "Home", sending the app to the
    // background clears the field.
    DisposableEffect(Unit) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                editorInitialName = ""
            }
        }
        activity.lifecycle.addObserver(observer)
        onDispose {
            activity.lifecycle.removeObserver(observer)
        }
    }

    // Resolved during composition because stringResource cannot be called from the effect's
    // coroutine.
    val textCreate = stringResource(R.string.password_authenticate_create)
    val textSubtitle = stringResource(R.string.password_authenticate_subtitle)
    // Runs whenever pendingCreate changes and returns early on false. Every exit path resets the
    // flag to false, because setting it to true again while it is still true would not restart the
    // effect. The auth check reads the draft, not the stored bundle.
    LaunchedEffect(pendingCreate) {
        if (!pendingCreate) return@LaunchedEffect
        if (asBundle.passwordRequireAuth) {
            val ok = BiometricGate.authenticate(
                activity,
                textCreate,
                textSubtitle,
            )
            // A failed or cancelled authentication shows a snackbar and leaves the sheet closed.
            if (!ok) {
                AppRuntime.snackbar(R.string.password_auth_failed)
                pendingCreate = false
                return@LaunchedEffect
            }
        }
        // Opens the sheet in create mode with no editing id and an empty initial name.
        dialogMode = PasswordDialogMode.Create
        editingId = null
        editorInitialName = ""
        pendingCreate = false
    }

    // When this returns null the top bar uses an opaque surface color instead of a transparent
    // blurred layer.
    val backdrop = rememberBlurBackdrop(asBundle.blur)

    Scaffold(
        topBar = {
            TopAppBar(
                title = stringResource(R.string.password_autofill_title),
                modifier = if (backdrop != null) Modifier.layerBackdrop(backdrop) else Modifier,
                color = if (backdrop != null) Color.Transparent else MiuixTheme.colorScheme.surface,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            contextClick(haptic)
                            activity.onBackPressedDispatcher.onBackPressed()
                        }
                    ) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    OverlayIconDropdownMenu(
                        entry = DropdownEntry(
                            listOf(
                                DropdownItem(
                                    text = stringResource(R.string.password_create_new),
                                    onClick = {
                                        pendingCreate = true
                                    },
                                )
                            )
                        )
                    ) {
                        Icon(Icons.Rounded.MoreVert, contentDescription = null)
                    }
                },
                scrollBehavior = behavior,
            )
        },
        snackbarHost = { SnackbarHost(hostState) },
        content = { padding ->
            LockscreenPasswordPage(
                contentPadding = padding,
                scrollBehavior = behavior,
                entries = list,
                requireAuth = asBundle.passwordRequireAuth,
                canAuthenticate = BiometricGate.canAuthenticate(),
                onToggleRequireAuth = {
                    if (it) {
                        // Turning the setting on only edits the draft, and the debounced effect
                        // persists it later.
                        asBundle = asBundle.copy(passwordRequireAuth = true)
                    } else {
                        // Turning authentication off directly is allowed only when no entry holds
                        // a secret. Otherwise the warning dialog takes over and
                        // re-authentication is required.
                        val hasSecret = list.any { it.secret != null }
                        // When an entry holds a secret, the toggle leaves the draft unchanged and
                        // opens the warning dialog instead.
                        if (hasSecret) {
                            authLostDialog = true
                        } else {
                            asBundle = asBundle.copy(passwordRequireAuth = false)
                        }
                    }
                },
                onCreate = {
                    pendingCreate = true
                },
                onRename = { entry ->
                    dialogMode = PasswordDialogMode.Rename
                    editingId = entry.id
                    editorInitialName = entry.name
                },
                onDelete = { entry ->
                    deleteTargetId = entry.id
                },
                onMove = { from, to ->
                    val current = list.toMutableList()
                    val item = current.removeAt(from)
                    current.add(to, item)
                    PasswordRepository.updateOrder(current.map { it.id })
                },
            )

            OverlayDialog(
                show = noLockDialog,
                title = stringResource(R.string.password_no_lock_screen),
                summary = stringResource(R.string.password_no_lock_screen_warn),
                onDismissRequest = { activity.finish() },
                content = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(UiSpacing.contentHorizontal),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancelling finishes the activity, as dismissing the dialog does, so the
                        // screen cannot be used on an insecure device without agreeing.
                        TextButton(
                            text = stringResource(R.string.button_cancel),
                            onClick = {
                                contextClick(haptic)
                                activity.finish()
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // Agreeing only hides the dialog, and the rest of the screen stays usable.
                        TextButton(
                            text = stringResource(R.string.password_agree),
                            onClick = {
                                confirm(haptic)
                                noLockDialog = false
                            },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.textButtonColorsPrimary(),
                        )
                    }
                },
            )

            OverlayDialog(
                show = authLostDialog,
                title = stringResource(R.string.password_auth_lost_warn),
                summary = stringResource(R.string.password_auth_lost_detail),
                onDismissRequest = { authLostDialog = false },
                content = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(UiSpacing.contentHorizontal),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancelling closes the dialog without touching the draft, so the switch
                        // stays on.
                        TextButton(
                            text = stringResource(R.string.button_cancel),
                            onClick = {
                                contextClick(haptic)
                                authLostDialog = false
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // Read during composition and captured, because the click handler's
                        // coroutine cannot resolve string resources.
                        val textAuthToDisable = stringResource(R.string.password_auth_to_disable)
                        val textAuthSubtitle = stringResource(R.string.password_auth_subtitle)
                        TextButton(
                            text = stringResource(R.string.password_continue_disable),
                            onClick = {
                                confirm(haptic)
                                scope.launch {
                                    // Launched in the composition scope, so it is cancelled if the
                                    // screen leaves. The state holders are passed instead of their
                                    // current values, so the call can read and set them after it
                                    // suspends rather than at click time.
                                    disableLockscreenPassword(
                                        activity,
                                        textAuthToDisable,
                                        textAuthSubtitle,
                                        entriesHolder,
                                        authLostDialogState,
                                        asBundleState,
                                    )
                                }
                            },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.textButtonColorsPrimary(),
                        )
                    }
                },
            )

            // 删除确认弹窗
            deleteTargetId?.let { id ->
                val entry = list.find { it.id == id }
                // While the id matches no entry in the current list, no dialog is drawn.
                if (entry != null) {
                    OverlayDialog(
                        show = true,
                        title = stringResource(R.string.password_delete_confirm),
                        summary = stringResource(R.string.password_delete_msg, entry.name),
                        onDismissRequest = { deleteTargetId = null },
                        content = {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(UiSpacing.contentHorizontal),
                                verticalAlignment = Alignment.Top,
                            ) {
                                TextButton(
                                    text = stringResource(R.string.button_cancel),
                                    onClick = {
                                        contextClick(haptic)
                                        deleteTargetId = null
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                                // Deletes through the repository and then clears the target, which
                                // removes the dialog.
                                TextButton(
                                    text = stringResource(R.string.button_delete),
                                    onClick = {
                                        confirm(haptic)
                                        PasswordRepository.delete(entry.id)
                                        deleteTargetId = null
                                    },
                                    modifier = Modifier.weight(1f),
                                    colors = ButtonDefaults.textButtonColorsPrimary(),
                                )
                            }
                        },
                    )
                }
            }

            // 编辑 sheet（创建 + 重命名）
            val defaultName = stringResource(R.string.password_default_name, list.size + 1)
            PasswordEditorSheet(
                show = dialogMode != null,
                mode = dialogMode ?: PasswordDialogMode.Create,
                initialName = editorInitialName,
                onDismissRequest = {
                    dialogMode = null
                    editingId = null
                    editorInitialName = ""
                },
                onConfirm = { nameInput, passwordInput ->
                    val name = PasswordSanitizer.filterName(nameInput).ifBlank { defaultName }
                    when (dialogMode) {
                        // Create filters the password into a char array. An empty result shows a
                        // snackbar and returns before the dialog state is cleared, so the sheet
                        // stays open with its input. A blank filtered name falls back to the
                        // default name numbered list.size + 1, so with three entries it uses 4.
                        // The created state records whether the draft required authentication at
                        // that moment.
                        PasswordDialogMode.Create -> {
                            val chars = PasswordSanitizer.filterPassword(passwordInput).toCharArray()
                            if (chars.isEmpty()) {
                                AppRuntime.snackbar(R.string.password_cannot_be_empty)
                                return@PasswordEditorSheet
                            }
                            PasswordRepository.create(
                                name,
                                chars,
                                if (asBundle.passwordRequireAuth) PasswordCreatedState.AuthenticatedCreated else PasswordCreatedState.UnauthenticatedCreated,
                            )
                        }

                        // Rename without an editing id returns early and leaves the sheet open;
                        // otherwise it renames and falls through to close the sheet.
                        PasswordDialogMode.Rename -> {
                            val id = editingId ?: return@PasswordEditorSheet
                            PasswordRepository.rename(id, name)
                        }

                        null -> return@PasswordEditorSheet
                    }
                    dialogMode = null
                    editingId = null
                    editorInitialName = ""
                },
            )
        }
    )
}

/**
 * Stateless page: it draws from its parameters and reports every user action through the
 * callbacks, so all state changes happen in the screen.
 */
@Composable
private fun LockscreenPasswordPage(
    contentPadding: PaddingValues,
    scrollBehavior: ScrollBehavior,
    entries: List<PasswordEntry>,
    requireAuth: Boolean,
    canAuthenticate: Boolean,
    onToggleRequireAuth: (Boolean) -> Unit,
    onCreate: () -> Unit,
    onRename: (PasswordEntry) -> Unit,
    onDelete: (PasswordEntry) -> Unit,
    onMove: (Int, Int) -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    LazyColumn(
        contentPadding = contentPadding,
        scrollBehavior = scrollBehavior,
        bottomPadding = UiSpacing.pageBottom,
    ) {
        item {
            Card {
                // The switch stays enabled while it is on even without authentication capability,
                // so it can still be turned off. With no capability and the switch off, it is
                // disabled.
                SwitchPreference(
                    checked = requireAuth,
                    onCheckedChange = onToggleRequireAuth,
                    title = stringResource(R.string.password_require_auth),
                    summary = stringResource(if (canAuthenticate) R.string.password_require_auth_detail else R.string.password_no_auth_capability),
                    enabled = canAuthenticate || requireAuth,
                )
            }
        }
        item {}
        // 条目列表
        if (entries.isEmpty()) {
            // An empty list shows a single create card that goes through the same pending-create
            // path as the menu.
            item {
                Card {
                    ArrowPreference(
                        title = stringResource(R.string.password_create_new),
                        summary = stringResource(R.string.password_or_menu_hint),
                        onClick = {
                            contextClick(haptic)
                            onCreate()
                        },
                    )
                }
            }
        } else {
            // Resolved here in composable scope and captured by the item builder lambda below.
            item {
                val invalidatedStatus = stringResource(R.string.password_status_invalidated)
                val authenticatedStatus = stringResource(R.string.password_status_authenticated)
                val unauthenticatedStatus = stringResource(R.string.password_status_unauthenticated)
                val burnedStatus = stringResource(R.string.password_status_burned)
                val editAction = stringResource(R.string.cd_edit)
                val deleteAction = stringResource(R.string.password_delete_confirm)
                // The list object is built and then invoked. Moves arrive as a from/to index pair,
                // and the screen removes the entry at from and inserts it at to before passing the
                // ids to updateOrder. For [A, B, C], a move from 0 to 2 gives [B, C] and then [B,
                // C, A].
                ReorderableList(
                    {
                        // The order matters. A missing secret marks an entry as invalidated
                        // whatever its created state. Any created state other than the two named
                        // ones shows as burned.
                        entries.map { entry ->
                            ReorderableList.Item(
                                key = entry.id,
                                icon = if (entry.secret == null) Icons.Rounded.Block else Icons.Rounded.Password,
                                title = entry.name,
                                summary = when {
                                    entry.secret == null -> invalidatedStatus
                                    entry.createdWithAuth == PasswordCreatedState.AuthenticatedCreated -> authenticatedStatus
                                    entry.createdWithAuth == PasswordCreatedState.UnauthenticatedCreated -> unauthenticatedStatus
                                    else -> burnedStatus
                                },
                                onHeadlineClick = {
                                    contextClick(haptic)
                                    if (entry.secret != null) onRename(entry)
                                },
                                endActions = listOf(
                                    ReorderableList.EndAction.Icon(
                                        Icons.Rounded.Edit,
                                        editAction,
                                        {
                                            // Entries without a secret can't be renamed, but
                                            // delete stays available for them.
                                            contextClick(haptic)
                                            if (entry.secret != null) onRename(entry)
                                        }),
                                    ReorderableList.EndAction.Icon(
                                        Icons.Rounded.DeleteOutline,
                                        deleteAction,
                                        {
                                            // Delete only reports the entry; the screen shows the
                                            // confirmation dialog before anything is removed.
                                            contextClick(haptic)
                                            onDelete(entry)
                                        }),
                                ),
                            )
                        }
                    },
                    onMove = onMove,
                )()
            }
        }
        item {}
    }
}

/**
 * One sheet serves both create and rename. It holds the text inputs and hands them to onConfirm
 * unfiltered, and it never closes itself.
 */
@Composable
private fun PasswordEditorSheet(
    show: Boolean,
    mode: PasswordDialogMode,
    initialName: String,
    onDismissRequest: () -> Unit,
    onConfirm: (String, String) -> Unit
) {
    val haptic = LocalHapticFeedback.current
    val focusManager = LocalFocusManager.current
    // Re-initialized whenever mode, show or initialName changes. Opening a rename of "Home" starts
    // the field at "Home", and closing or reopening the sheet resets it.
    var nameInput by rememberSaveable(mode, show, initialName) { mutableStateOf(initialName) }
    // Not keyed on initialName, so the password field keeps its text when only the name seed
    // changes, but it clears whenever the sheet opens, closes or changes mode.
    var passwordInput by rememberSaveable(mode, show) { mutableStateOf("") }

    OverlayBottomSheet(
        show = show,
        title = stringResource(if (mode == PasswordDialogMode.Create) R.string.password_create_new else R.string.password_rename),
        startAction = {
            IconButton(
                onClick = {
                    contextClick(haptic)
                    onDismissRequest()
                },
            ) {
                Icon(Icons.Rounded.Close, contentDescription = null)
            }
        },
        endAction = {
            IconButton(
                onClick = {
                    contextClick(haptic)
                    onConfirm(nameInput, passwordInput)
                },
            ) {
                Icon(Icons.Rounded.Check, contentDescription = null)
            }
        },
        onDismissRequest = onDismissRequest,
    ) {
        Column(
            modifier = Modifier.padding(vertical = UiSpacing.large),
            verticalArrangement = Arrangement.spacedBy(UiSpacing.contentVertical),
            horizontalAlignment = Alignment.Start,
        ) {
            TextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = UiSpacing.large),
                label = stringResource(R.string.label_name),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )

            // In rename mode the password field is hidden, but passwordInput is still passed to
            // onConfirm, where the rename branch ignores it.
            AnimatedVisibility(visible = mode == PasswordDialogMode.Create) {
                // The input is masked, uses the password keyboard with autocorrect off, and Done
                // only clears focus rather than confirming.
                TextField(
                    value = passwordInput,
                    onValueChange = { passwordInput = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = UiSpacing.large),
                    label = stringResource(R.string.password_lockscreen_label),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                    singleLine = true,
                )
            }

            Spacer(Modifier.height(UiSpacing.sheetBottom))
        }
    }
}
