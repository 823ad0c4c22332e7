/*
 * Composes the Files tab. It collects the view model's listing, breadcrumbs, error and request
 * flows, and turns user actions into view model calls or into service calls on coroutines. Entries
 * are split into rows of two cards. A tap on a folder navigates, a tap on a link goes through
 * OpenEntryAction, and a tap on a file only raises a preview request, which this screen answers
 * with a snackbar. Downloads that need a destination arrive through _pendingTreeDownload, which
 * opens the system folder picker; the picker's result either starts the download or clears the
 * request.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Link
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.scaffolds.AppPageLazyColumn
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import io.github.dorterix.scrcpyforandroid.services.uploadFileAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TextField
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.menu.OverlayIconDropdownMenu
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Cards per row; the entries are chunked by this count, and the same count is passed to
 * FileManagerRowItem.
 */
private const val FILE_MANAGER_COLUMNS = 2

/**
 * The Files tab: the connected device's folders as cards under breadcrumbs; tap opens, long press
 * shows details (with download); the bar goes up, sorts, creates a folder and uploads a file.
 */
@Composable
fun FileManagerScreen(
    title: String,
    viewModel: FileManagerViewModel = viewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val entries by viewModel.entries.collectAsState()
    val breadcrumbs by viewModel.breadcrumbs.collectAsState()
    val canNavigateUp by viewModel.canNavigateUp.collectAsState()
    // _loadError, _pendingTreeDownload and _previewRequest are the view model's own mutable flows;
    // the screen writes the last two as well as reading them, so that state is shared between the
    // two.
    val loadError by viewModel._loadError.collectAsState()
    val isListed by viewModel.isListed.collectAsState()
    val pendingTreeDownload by viewModel._pendingTreeDownload.collectAsState()
    val previewRequest by viewModel._previewRequest.collectAsState()
    // Dialog visibility is plain remembered UI state, separate from the view model's flows.
    var showCreateFolder by remember { mutableStateOf(false) }
    var showSort by remember { mutableStateOf(false) }

    // Keyed on the view model, so this runs once per view model when the screen enters; refresh
    // itself skips the fetch when the current folder is already cached.
    LaunchedEffect(viewModel) { viewModel.refresh() }
    // Keyed like the refresh above, so the disposable is created once and replaced only if a
    // different view model is passed in.
    DisposableEffect(viewModel) { ClearDetailsDisposable(viewModel) }
    // Remembered so that BackHandler and the up button share one callable per view model.
    val navigateUp = remember(viewModel) { NavigateUpReference(viewModel) }
    // Back is intercepted only while canNavigateUp is true, so at the root this screen does not
    // consume it.
    BackHandler(enabled = canNavigateUp) { navigateUp() }
    // A tapped file is not opened here; the user is pointed at its details.
    LaunchedEffect(previewRequest) {
        // The request is set back to null after the snackbar. That keeps one tap from being
        // answered twice, and because the flow now holds null, a later tap on the same file is a
        // new value and runs this effect again.
        if (previewRequest != null) {
            AppRuntime.snackbar(R.string.fm_snack_long_press_details)
            viewModel._previewRequest.value = null
        }
    }
    // A cancelled picker (null uri), or a request that is already gone, clears the pending
    // download, so the next request can open the picker again.
    val treeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val request = viewModel._pendingTreeDownload.value
        if (uri != null && request != null) {
            // The transfer runs on IO in the screen's scope, so it is cancelled if the screen
            // leaves composition.
            scope.launch(Dispatchers.IO) { viewModel.downloadToTree(context, uri, request) }
        } else {
            viewModel._pendingTreeDownload.value = null
        }
    }
    // Downloads the public folder could not take go to a folder the user picks.
    LaunchedEffect(pendingTreeDownload) { if (pendingTreeDownload != null) treeLauncher.launch(null) }
    val uploadLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The target folder is read when the picker returns, so navigating while the upload
            // runs does not change where the file goes.
            val directory = viewModel.currentPath.value
            scope.launch {
                // runCatching turns any upload failure into a Result for showUploadResult instead
                // of letting it escape the coroutine.
                val result = runCatching { uploadFileAction(context, uri, directory) }
                showUploadResult(result, viewModel)
            }
        }
    }
    // Links are checked before directories, so a link to a folder goes through OpenEntryAction on
    // IO rather than jumping straight to the link's own fullPath.
    val onOpenEntry: (RemoteFileEntry) -> Unit = remember(viewModel) {
        { entry ->
            when {
                entry.isLink -> scope.launch(Dispatchers.IO) { OpenEntryAction(entry, viewModel).run() }
                // A folder navigates by its fullPath; jumpToPath normalises that path for display
                // and then lists the folder.
                entry.isDirectory -> viewModel.jumpToPath(entry.fullPath)
                else -> viewModel.requestPreviewFile(
                    path = entry.fullPath,
                    name = entry.name,
                    sizeBytes = entry.sizeBytes,
                    maxBytes = entry.sizeBytes,
                    sourceModifiedEpochSeconds = entry.modifiedEpochSeconds,
                    previewOptions = FileManagerService.PreviewOptions(FileManagerService.PreviewMode.Prefix),
                )
            }
        }
    }
    // Remembered per view model like navigateUp, so the row items get a stable long-press handler.
    val onShowEntryDetails = remember(viewModel) { ShowDetailsReference(viewModel) }
    // chunked turns five entries into rows of 2, 2 and 1, so the last row may be short.
    val rows = entries.chunked(FILE_MANAGER_COLUMNS)
    val rowItem = FileManagerRowItem(rows, FILE_MANAGER_COLUMNS, onOpenEntry, onShowEntryDetails)
    val scrollBehavior = MiuixScrollBehavior()
    val createFolder = stringResource(R.string.fm_menu_create_folder)
    val upload = stringResource(R.string.fm_menu_upload)

    Scaffold(
        topBar = {
            TopAppBar(title = title, scrollBehavior = scrollBehavior, actions = {
                if (canNavigateUp) IconButton(onClick = { navigateUp() }) { fileManagerParentIcon() }
                IconButton(onClick = { showSort = true }) { fileManagerSortIcon() }
                OverlayIconDropdownMenu(
                    entry = DropdownEntry(
                        listOf(
                            DropdownItem(text = createFolder, onClick = { showCreateFolder = true }),
                            DropdownItem(text = upload, onClick = { uploadLauncher.launch("*/*") }),
                        ),
                    ),
                    icon = fileManagerMoreIcon,
                )
            })
        },
    ) { padding ->
        Column(Modifier.fillMaxSize()) {
            Breadcrumbs(breadcrumbs, viewModel::jumpToPath)
            AppPageLazyColumn(padding, scrollBehavior) {
                // The text is the view model's failure message, or the exception's class name when
                // the exception has no message.
                loadError?.let { error -> item { Text(stringResource(R.string.fm_load_failed, error)) } }
                // An empty list reads as loading until isListed reports that the listing arrived,
                // and then as an empty folder; while an error is shown, neither text appears.
                if (entries.isEmpty() && loadError == null) item { Text(stringResource(if (isListed) R.string.fm_empty_dir else R.string.text_loading)) }
                // Items are rows, not entries: each index selects one chunk, and rowItem lays that
                // chunk out.
                items(rows.size) { index -> rowItem(this, index) }
            }
        }
    }
    // Each dialog is always composed and decides for itself whether to show.
    EntryDetailsDialog(viewModel)
    // Both dismiss callbacks only reset local flags; each dialog does its own work before calling
    // its callback.
    CreateFolderDialog(showCreateFolder, viewModel) { showCreateFolder = false }
    SortDialog(showSort, viewModel) { showSort = false }
}

/** One entry: its kind's icon, name and summary; tap opens it, long press shows its details. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FileManagerItemCard(
    entry: RemoteFileEntry,
    summary: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The gestures are added to the caller's modifier, so any size or placement it carries is
    // kept.
    Card(modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        Row(Modifier.fillMaxSize().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Link is checked before directory, as in onOpenEntry, so a link to a folder shows the
            // link icon.
            val icon = when {
                entry.isLink -> Icons.Rounded.Link
                entry.isDirectory -> Icons.Rounded.Folder
                else -> Icons.Rounded.Description
            }
            // The icon has no description; the name beside it identifies the card.
            Icon(icon, contentDescription = null, tint = MiuixTheme.colorScheme.primary)
            Column(Modifier.padding(start = 8.dp)) {
                Text(entry.name)
                Text(summary, color = MiuixTheme.colorScheme.onSurfaceVariantSummary, style = MiuixTheme.textStyles.footnote1)
            }
        }
    }
}

/**
 * Draws the crumbs as a horizontally scrolling row with one text button per path. Each button
 * shows the last path segment, and the button at selectedIndex uses the primary colours. A click
 * hands that crumb's full path to onJump.
 */
@Composable
private fun Breadcrumbs(state: FileManagerViewModel.BreadcrumbState, onJump: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = UiSpacing.PageItem),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // For "/sdcard/Download" the label is "Download"; for "/", substringAfterLast gives "",
        // and ifEmpty restores "/".
        state.crumbs.forEachIndexed { index, path ->
            TextButton(
                text = path.substringAfterLast('/').ifEmpty { "/" },
                onClick = { onJump(path) },
                colors = if (index == state.selectedIndex) ButtonDefaults.textButtonColorsPrimary() else ButtonDefaults.textButtonColors(),
            )
        }
    }
}

/**
 * Shows the selected entry's details while the view model has a selection; dismissing calls
 * clearDetails, which empties the selection and so removes the dialog. While loading it shows a
 * placeholder, then either parsed stat rows or the raw stat text, with a button to download the
 * entry.
 */
@Composable
private fun EntryDetailsDialog(viewModel: FileManagerViewModel) {
    val entry by viewModel._selectedEntry.collectAsState()
    val stat by viewModel._selectedStat.collectAsState()
    val targetStat by viewModel._selectedTargetStat.collectAsState()
    val snapshot by viewModel._selectedSnapshot.collectAsState()
    val loading by viewModel._detailLoading.collectAsState()
    // Remembered here rather than per entry, and kept across the early return below, so raw mode
    // stays on when another entry is opened.
    var showRaw by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The flows are collected before this return, so the dialog recomposes once a selection
    // appears; with no selection, nothing is drawn.
    val shown = entry ?: return
    // show is always true at this point; visibility follows the selected entry instead.
    OverlayDialog(show = true, onDismissRequest = viewModel::clearDetails, title = stringResource(R.string.fm_file_details)) {
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            val current = stat
            when {
                // Loading is checked first, so old stat values are never shown while new ones
                // load.
                loading -> Text(stringResource(R.string.fm_loading_details))
                current == null -> Text(stringResource(R.string.fm_no_details))
                showRaw -> Text(current.raw)
                else -> {
                    val unknown = stringResource(R.string.fm_unknown)
                    // Each row pairs a label with a value that may be null. The link target
                    // prefers the listing's value over the stat's. Target info and the folder
                    // counts come from the separate target stat and snapshot, so they appear only
                    // once those have loaded.
                    val rows = listOf(
                        R.string.fm_stat_path to current.path,
                        R.string.fm_stat_type to current.type,
                        R.string.fm_stat_size to current.sizeBytes.toString(),
                        R.string.fm_stat_permissions to current.permissions,
                        R.string.fm_stat_hard_links to current.hardLinks?.toString(),
                        R.string.fm_stat_blocks to current.blocks?.toString(),
                        R.string.fm_stat_io_block_size to current.ioBlockSize?.toString(),
                        R.string.fm_stat_device to current.device,
                        R.string.fm_stat_device_type to current.deviceType,
                        R.string.fm_stat_modify_time to current.modifyTime,
                        R.string.fm_stat_access_time to current.accessTime,
                        R.string.fm_stat_change_time to current.changeTime,
                        R.string.fm_stat_link_target to (shown.linkTarget ?: current.linkTarget),
                        R.string.fm_stat_target_info to targetStat?.let { "${it.type}, ${it.sizeBytes}" },
                        R.string.fm_stat_directories to snapshot?.directories?.size?.toString(),
                        R.string.fm_stat_files to snapshot?.files?.size?.toString(),
                    )
                    // Rows with a null value are dropped, except Type, which always shows. A null
                    // or empty value prints the localised unknown text, so a missing type reads as
                    // "Type: unknown".
                    rows.filter { (label, value) -> value != null || label == R.string.fm_stat_type }.forEach { (label, value) ->
                        Text("${stringResource(label)}: ${value?.ifEmpty { unknown } ?: unknown}")
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Switches between the parsed rows and current.raw; while loading, or when there is no
            // stat, the shown text does not change.
            TextButton(
                text = stringResource(if (showRaw) R.string.fm_show_parsed else R.string.fm_show_raw),
                onClick = { showRaw = !showRaw },
                modifier = Modifier.weight(1f),
            )
            // The snapshot is taken as it stands at the click, so pressing the button before a
            // folder's snapshot has loaded hands null to RequestDownloadAction.
            IconButton(onClick = {
                AppRuntime.snackbar(R.string.fm_snack_download_starting)
                scope.launch(Dispatchers.IO) { RequestDownloadAction(shown, snapshot, viewModel).run() }
            }) { fileManagerDownloadIcon() }
        }
    }
}

/**
 * Asks for a folder name and creates the folder under the path that is current when Create is
 * pressed. The name is remembered keyed on show, so each opening starts empty.
 */
@Composable
private fun CreateFolderDialog(show: Boolean, viewModel: FileManagerViewModel, onDismiss: () -> Unit) {
    var name by remember(show) { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    OverlayDialog(show = show, onDismissRequest = onDismiss, title = stringResource(R.string.fm_title_create_folder)) {
        TextField(value = name, onValueChange = { name = it }, label = stringResource(R.string.fm_label_new_folder), singleLine = true)
        TextButton(
            text = stringResource(R.string.fm_button_create),
            onClick = {
                if (name.isBlank()) {
                    // A blank name keeps the dialog open and only shows a snackbar.
                    AppRuntime.snackbar(R.string.fm_snack_folder_name_empty)
                } else {
                    // The parent is read before dismissing, so navigating afterwards does not move
                    // the new folder.
                    val parent = viewModel.currentPath.value
                    // The dialog closes before the create finishes; the outcome reaches the user
                    // through reportFolderCreated.
                    onDismiss()
                    scope.launch {
                        // runCatching keeps a failed create from throwing out of the coroutine;
                        // the Result goes to the view model either way.
                        val result = runCatching { FileManagerService.createDirectory(name, parent) }
                        // The report is made on the main thread whatever thread createDirectory
                        // resumes on.
                        withContext(Dispatchers.Main) { viewModel.reportFolderCreated(result) }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.textButtonColorsPrimary(),
        )
    }
}

/**
 * Lists the four sort fields, with the active one highlighted, and one button that flips the
 * direction. Every press goes through updateSortBundle. The highlight and the direction label
 * follow the view model's sortField and sortDescending, which come from the stored settings
 * bundle, so the dialog shows the saved choice. The dialog stays open after a choice.
 */
@Composable
private fun SortDialog(show: Boolean, viewModel: FileManagerViewModel, onDismiss: () -> Unit) {
    val field by viewModel.sortField.collectAsState()
    val descending by viewModel.sortDescending.collectAsState()
    val scope = rememberCoroutineScope()
    OverlayDialog(show = show, onDismissRequest = onDismiss, title = stringResource(R.string.fm_cd_sort)) {
        listOf(
            FileManagerSortField.NAME to R.string.fm_sort_name,
            FileManagerSortField.SIZE to R.string.fm_sort_size,
            FileManagerSortField.TIME to R.string.fm_sort_time,
            FileManagerSortField.EXTENSION to R.string.fm_sort_extension,
        ).forEach { (option, label) ->
            TextButton(
                text = stringResource(label),
                onClick = { scope.launch { updateSortBundle(sortBy = option, model = viewModel) } },
                modifier = Modifier.fillMaxWidth(),
                colors = if (option == field) ButtonDefaults.textButtonColorsPrimary() else ButtonDefaults.textButtonColors(),
            )
        }
        // The label names the current direction; pressing writes the opposite of the collected
        // value.
        TextButton(
            text = stringResource(if (descending) R.string.fm_sort_desc else R.string.fm_sort_asc),
            onClick = { scope.launch { updateSortBundle(model = viewModel, descending = !descending) } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
