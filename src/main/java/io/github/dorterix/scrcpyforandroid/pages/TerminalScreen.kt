/*
 * Hosts a shell terminal on a Compose page, with the terminal itself as a wrapped Android view.
 * The view is created once in the AndroidView factory and published through terminalViewState, so
 * keyed effects rerun when it first appears and helpers can reach it later. Page state such as the
 * output text and the free-copy flag lives here in remembered state, while the font size, latches
 * and session live in the view model. Theme colours, output revisions, the saved font size and the
 * typeface each drive their own LaunchedEffect.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.graphics.Typeface
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.termux.view.TerminalView
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.Storage
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.menu.OverlayIconDropdownMenu
import top.yukonga.miuix.kmp.overlay.OverlayDialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * The Terminal tab: a shell on the connected device in a terminal view, opened when the tab is
 * shown or tapped, with Ctrl/Alt latches, pinch to resize the text, copy all, clear screen and a
 * free-copy view of the output.
 */
@Composable
fun TerminalScreen(
    title: String,
    isActive: Boolean,
    onTerminalGestureLockChanged: (Boolean) -> Unit = {},
    viewModel: TerminalViewModel = viewModel(),
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val clipboard = LocalClipboardManager.current
    // Stays null until the AndroidView factory below creates the view.
    val terminalViewState = remember { mutableStateOf<TerminalView?>(null) }
    val customTypefaceState = remember { mutableStateOf<Typeface?>(null) }
    var output by remember { mutableStateOf("") }
    var showFreeCopy by remember { mutableStateOf(false) }
    // Handed to the effects and the view client so code outside this composable can replace the
    // page's copy of the output.
    val onOutputChange: (String) -> Unit = { output = it }
    val colors = MiuixTheme.colorScheme
    val surface = colors.surface.toArgb()
    val onSurface = colors.onSurface.toArgb()
    val cursor = colors.primary.toArgb()
    // Collected here so a font size saved from elsewhere restarts the font-size effect below.
    val asBundleState = Storage.appSettings.bundleState.collectAsState()
    // rememberUpdatedState lets the effect read the current view-model size without adding it to
    // the effect's keys.
    val fontSizeState = rememberUpdatedState(viewModel.fontSizeSp)
    val revision by viewModel.outputRevision.collectAsState()

    // Restarts whenever the tab becomes shown or hidden, cancelling the previous run.
    LaunchedEffect(isActive) {
        autoConnectTerminal(isActive, onTerminalGestureLockChanged, context, viewModel, customTypefaceState, terminalViewState)
    }
    // Keyed on the view as well, because the first run happens before the factory has created it.
    LaunchedEffect(asBundleState.value.terminalFontSizeSp, terminalViewState.value) {
        updateTerminalFontSizeIfChanged(fontSizeState, asBundleState, viewModel, density, terminalViewState)
    }
    // A new output revision or a theme change, such as switching to dark mode, recolours the
    // terminal and refreshes the output.
    LaunchedEffect(revision, surface, onSurface, cursor) {
        refreshTerminal(viewModel, surface, onSurface, cursor, terminalViewState, onOutputChange)
    }
    // Clear screen sets output to an empty string; when output is already empty the key does not
    // change and this effect does not restart.
    LaunchedEffect(output) {
        resetTerminalIfEmpty(output, viewModel, viewModel.session, surface, onSurface, cursor, terminalViewState, onOutputChange)
    }
    LaunchedEffect(customTypefaceState.value) { terminalViewState.value?.setTypeface(customTypefaceState.value) }
    // The returned disposable is disposed when the page leaves composition or the view model
    // changes.
    DisposableEffect(viewModel) { TerminalGestureLockDisposable(onTerminalGestureLockChanged, viewModel) }

    // Resolved during composition because stringResource is composable and the menu's onClick
    // lambdas are not.
    val copyAll = stringResource(R.string.terminal_copy_all)
    val clearScreen = stringResource(R.string.terminal_menu_clear_screen)
    val freeCopy = stringResource(R.string.terminal_menu_free_copy)
    Scaffold(
        topBar = {
            TopAppBar(title = title, actions = {
                IconButton(onClick = {
                    clipboard.setText(AnnotatedString(viewModel.extractTranscript()))
                    AppRuntime.snackbar(R.string.terminal_copied_all)
                }) { terminalCopyAllIcon() }
                OverlayIconDropdownMenu(
                    entry = DropdownEntry(
                        listOf(
                            DropdownItem(text = clearScreen, onClick = { output = "" }),
                            DropdownItem(text = freeCopy, onClick = { showFreeCopy = true }),
                        ),
                    ),
                    icon = terminalMoreIcon,
                )
            })
        },
    ) {
        Column(Modifier.fillMaxSize()) {
            AndroidView(
                factory = { viewContext ->
                    TerminalView(viewContext, null).apply {
                        // Runs only when the view is created. It truncates the pixel size, while
                        // updateFontSize rounds it, so 14 sp at density 2.625 (36.75 px) gives 36
                        // here and 37 after a pinch.
                        setTerminalViewClient(TerminalPageViewClient(viewModel, density, terminalViewState, onOutputChange))
                        // Published before the session is attached, so the view can be found as
                        // soon as it exists.
                        terminalViewState.value = this
                        attachSession(viewModel.session)
                        setTypeface(customTypefaceState.value)
                        setTextSize(with(density) { viewModel.fontSizeSp.sp.toPx() }.toInt())
                    }
                },
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            TerminalKeyBar(viewModel)
        }
    }
    OverlayDialog(
        show = showFreeCopy,
        onDismissRequest = { showFreeCopy = false },
        title = stringResource(R.string.terminal_output_label),
    ) {
        // Caps the dialog at 400 dp and scrolls longer output inside it.
        SelectionContainer(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
            Text(output.ifEmpty { stringResource(R.string.terminal_no_output) })
        }
    }
}

/** The Ctrl and Alt latches: each applies to the next key typed. */
@Composable
private fun TerminalKeyBar(viewModel: TerminalViewModel) {
    Row(Modifier.fillMaxWidth().padding(8.dp)) {
        // Each press flips the flag, and the button's colours follow the flag's current value.
        LatchButton("Ctrl", viewModel.ctrlLatched) { viewModel.ctrlLatched = !viewModel.ctrlLatched }
        LatchButton("Alt", viewModel.altLatched) { viewModel.altLatched = !viewModel.altLatched }
    }
}

/**
 * A latched key uses the primary text-button colours, so its state shows at a glance.
 */
@Composable
private fun LatchButton(label: String, latched: Boolean, onClick: () -> Unit) = TextButton(
    text = label,
    onClick = onClick,
    modifier = Modifier.padding(end = 8.dp),
    colors = if (latched) ButtonDefaults.textButtonColorsPrimary() else ButtonDefaults.textButtonColors(),
)
