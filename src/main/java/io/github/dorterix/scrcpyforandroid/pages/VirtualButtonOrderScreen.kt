/*
 * Shows a settings page where the user orders the virtual buttons, picks which ones appear outside
 * the overflow menu, and toggles text on the button preview. The screen puts the page in a
 * scaffold whose top bar pops the navigator. The page keeps a local copy of the shared settings
 * bundle and changes it from the switch, checkbox and drag callbacks. It writes the copy back to
 * storage after a delay, and again when the page leaves composition. Button edits go through a
 * parsed item list, which is re-encoded into the bundle's virtualButtonsLayout string after each
 * change.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.scaffolds.LazyColumn
import io.github.dorterix.scrcpyforandroid.scaffolds.ReorderableList
import io.github.dorterix.scrcpyforandroid.storage.Settings
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.ui.LocalEnableBlur
import io.github.dorterix.scrcpyforandroid.ui.BlurredBar
import io.github.dorterix.scrcpyforandroid.ui.contextClick
import io.github.dorterix.scrcpyforandroid.ui.rememberBlurBackdrop
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.preference.SwitchPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Hosts the order page under a top bar, and nests the bar's scroll behaviour into the page through
 * nestedScroll so the bar collapses as the list scrolls.
 */
@Composable
fun VirtualButtonOrderScreen(
    scrollBehavior: ScrollBehavior,
) {
    val hapticFeedback = LocalHapticFeedback.current
    val navigator = LocalRootNavigator.current
    val enableBlur = LocalEnableBlur.current
    // Blur is used only when this backdrop is non-null: the bar becomes transparent and the
    // content box is drawn as the backdrop layer behind it.
    val blurBackdrop = rememberBlurBackdrop(enableBlur)
    Scaffold(
            modifier = Modifier
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                BlurredBar(blurBackdrop) {
                    TopAppBar(
                            title = stringResource(R.string.vb_order_title),
                            color = if (blurBackdrop != null) Color.Transparent else MiuixTheme.colorScheme.surface,
                            navigationIcon = {
                                IconButton(onClick = {
                                    hapticFeedback.contextClick()
                                    navigator.pop()
                                }) {
                                    // The back button gives a context-click haptic before popping,
                                    // so it feels like the other clicks in the app.
                                    virtualButtonOrderBackIcon()
                                }
                            },
                            scrollBehavior = scrollBehavior
                    )
                }
            },
            content = { pagePadding ->
                Box(
                        modifier = if (blurBackdrop != null) Modifier.layerBackdrop(blurBackdrop) else Modifier
                ) {
                    VirtualButtonOrderPage(pagePadding, scrollBehavior)
                }
            }
    )
}

/**
 * Edits the settings bundle in memory and persists it through Storage.appSettings, so callers pass
 * only padding and scroll behaviour.
 */
@Composable
fun VirtualButtonOrderPage(
    contentPadding: PaddingValues,
    scrollBehavior: ScrollBehavior,
) {
    val context = LocalContext.current
    // This scope is not tied to composition, so the save launched from onDispose can still run on
    // the IO dispatcher after this composable has left.
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val sharedState = Storage.appSettings.bundleState.collectAsState()
    // The delayed save compares against the newest stored bundle, not the one captured when its
    // effect started.
    val sharedStateUpdated = rememberUpdatedState(sharedState.value)
    // The remember is keyed on the stored bundle, so a new value from storage replaces the local
    // copy; rememberSaveable keeps edits across configuration changes in the meantime.
    val asBundle = rememberSaveable(sharedState.value) { mutableStateOf(sharedState.value) }
    val asBundleUpdated = rememberUpdatedState(asBundle.value)
    LaunchedEffect(sharedState.value) {
        if (asBundle.value != sharedState.value) {
            asBundle.value = sharedState.value
        }
    }
    // Each local edit restarts this effect and cancels the pending delay, so only the last edit
    // within BUNDLE_SAVE_DELAY is saved. The equality check skips writing back a bundle that was
    // just received from storage.
    LaunchedEffect(asBundle.value) {
        delay(Settings.BUNDLE_SAVE_DELAY)
        if (asBundle.value != sharedStateUpdated.value) {
            Storage.appSettings.saveBundle(asBundle.value)
        }
    }
    // Saves the latest local bundle unconditionally on dispose, so an edit made inside the
    // debounce window is not lost when the user navigates away.
    DisposableEffect(Unit) {
        onDispose {
            scope.launch { Storage.appSettings.saveBundle(asBundleUpdated.value) }
        }
    }
    // Every edit below rewrites virtualButtonsLayout, so this list is also rebuilt from the
    // encoded string after each edit, not only when storage changes.
    val virtualButtonItems = remember(asBundle.value.virtualButtonsLayout) {
        mutableStateOf(VirtualButtonActions.parseStoredLayout(asBundle.value.virtualButtonsLayout))
    }

    LazyColumn(
            contentPadding = contentPadding,
            scrollBehavior = scrollBehavior,
            bottomPadding = UiSpacing.pageBottom
    ) {
        item {
            val title = stringResource(R.string.vb_order_button_text)
            val summary = stringResource(R.string.vb_order_hint)
            // region Virtual button text
            Card {
                // The switch changes only the local bundle copy; the debounce or dispose save
                // stores it.
                SwitchPreference(
                        title = title,
                        summary = summary,
                        checked = asBundle.value.previewVirtualButtonShowText,
                        onCheckedChange = { v ->
                            asBundle.value =
                                    asBundle.value.copy(previewVirtualButtonShowText = v)
                        }
                )
            }
            // endregion
        }
        item { SmallTitle(text = stringResource(R.string.vb_order_display_order)) }
        item {
            // region Reorderable list
            val externalLabel = stringResource(R.string.vb_order_display_external)
            val moreMenuLabel = stringResource(R.string.vb_order_display_more_menu)
            // onMove removes the item at from, then inserts it at to in the shortened list. For
            // example, from=0 and to=2 on [A,B,C,D] gives [B,C,D] and then [B,C,A,D]. Both the
            // item list and the encoded layout are updated. The trailing call invokes the object
            // ReorderableList returns.
            ReorderableList(
                    items = {
                        virtualButtonItems.value.map { item ->
                            val action = item.action
                            // When an action has a keycode, the number is appended to the title,
                            // so keycode 4 turns "Title" into "Title (4)".
                            var title = context.getString(action.titleResId)
                            if (action.keycode != null) {
                                title = "$title (${action.keycode})"
                            }

                            // Rows are keyed by action id, so they keep their identity while being
                            // dragged. The checkbox is disabled for MORE, so its placement can't
                            // be changed here.
                            ReorderableList.Item(
                                    key = action.id,
                                    icon = action.icon,
                                    title = title,
                                    summary =
                                        if (item.showOutside) externalLabel
                                        else moreMenuLabel,
                                    endActions = listOf(
                                            ReorderableList.EndAction.Checkbox(
                                                    checked = item.showOutside,
                                                    enabled = action != VirtualButtonAction.MORE,
                                                    onValueChange = {
                                                        virtualButtonItems.value =
                                                            virtualButtonItems.value
                                                                .map { orderedItem ->
                                                                    if (orderedItem.action.id == action.id) {
                                                                        // Flips the captured item.showOutside for the
                                                                        // matching action only. The result is then
                                                                        // re-encoded into the bundle, which triggers the
                                                                        // debounced save.
                                                                        orderedItem.copy(showOutside = !item.showOutside)
                                                                    } else {
                                                                        // Every other action keeps its position and
                                                                        // visibility, so a toggle never reorders the list.
                                                                        orderedItem
                                                                    }
                                                                }
                                                        asBundle.value =
                                                            asBundle.value.copy(
                                                                    virtualButtonsLayout = VirtualButtonActions.encodeStoredLayout(
                                                                            virtualButtonItems.value
                                                                    )
                                                            )
                                                    }
                                            )
                                    )
                            )
                        }
                    },
                    orientation = ReorderableList.Orientation.Column,
                    onMove = { from, to ->
                        val reordered = virtualButtonItems.value.toMutableList()
                        val item = reordered.removeAt(from)
                        reordered.add(to, item)
                        virtualButtonItems.value = reordered
                        asBundle.value =
                            asBundle.value.copy(
                                    virtualButtonsLayout = VirtualButtonActions.encodeStoredLayout(reordered)
                            )
                    }
            )()
            // endregion
        }
    }
}
