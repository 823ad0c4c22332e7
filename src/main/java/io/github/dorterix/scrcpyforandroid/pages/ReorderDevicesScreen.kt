/*
 * Shows a bottom sheet where the user drags saved quick devices into a new order and stores that
 * order. The stored bundle is copied into a local state and parsed into DeviceShortcuts for the
 * list. Each move is marshalled back into the local bundle. Changes are written to storage after a
 * delay, and once more when the composable leaves composition.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiSpacing
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.scaffolds.ReorderableList
import io.github.dorterix.scrcpyforandroid.storage.Settings
import io.github.dorterix.scrcpyforandroid.storage.Storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import top.yukonga.miuix.kmp.overlay.OverlayBottomSheet

@Composable
fun ReorderDevicesScreen(
    show: Boolean,
    onDismissRequest: () -> Unit,
) {
    // Uses its own IO scope with a SupervisorJob, because the final save in onDispose runs after
    // the composition's own scope has been cancelled.
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val sharedBundle by Storage.quickDevices.bundleState.collectAsState()
    val sharedBundleLatest by rememberUpdatedState(sharedBundle)

    // 局部快照: 拖拽期间修改此 State, 延迟后保存, 关闭时再保存一次
    var qdBundle by rememberSaveable(sharedBundle) { mutableStateOf(sharedBundle) }
    val qdBundleLatest by rememberUpdatedState(qdBundle)
    LaunchedEffect(sharedBundle) {
        if (qdBundle != sharedBundle) qdBundle = sharedBundle
    }
    // Restarts on every change to qdBundle, which cancels the pending delay, so a burst of drags
    // leads to one save after the last move. The check against the newest stored bundle skips
    // writing data that is unchanged.
    LaunchedEffect(qdBundle) {
        delay(Settings.BUNDLE_SAVE_DELAY)
        if (qdBundle != sharedBundleLatest) {
            Storage.quickDevices.saveBundle(qdBundle)
        }
    }
    DisposableEffect(Unit) {
        // Saves the latest local bundle even when the delayed save had not fired yet as the sheet
        // left composition.
        onDispose {
            scope.launch {
                Storage.quickDevices.saveBundle(qdBundleLatest)
            }
        }
    }

    // 将 quickDevicesList 解析为 DeviceShortcuts, 供 ReorderableList 使用
    var savedShortcuts by remember {
        mutableStateOf(DeviceShortcuts.unmarshalFrom(qdBundle.quickDevicesList))
    }
    // Parses again only when the JSON string itself changes, for example after storage emits a new
    // bundle.
    LaunchedEffect(qdBundle.quickDevicesList) {
        savedShortcuts = DeviceShortcuts.unmarshalFrom(qdBundle.quickDevicesList)
    }
    LaunchedEffect(savedShortcuts) {
        val json = savedShortcuts.marshalToString()
        // When the marshalled string already matches, no copy is made, so the parse and save
        // effects are not started again for identical data.
        if (json != qdBundle.quickDevicesList) {
            qdBundle = qdBundle.copy(quickDevicesList = json)
        }
    }

    OverlayBottomSheet(
        title = stringResource(R.string.reorder_devices_title),
        show = show,
        onDismissRequest = onDismissRequest,
    ) {
        // ReorderableList(...) returns a composable, and the trailing () invokes it here.
        ReorderableList(
            items = {
                savedShortcuts.map { shortcut ->
                    ReorderableList.Item(
                        key = shortcut.id,
                        title = shortcut.name.ifBlank { shortcut.host },
                        summary = "${shortcut.host}:${shortcut.port}",
                    )
                }
            },
            onMove = { from, to ->
                savedShortcuts = savedShortcuts.move(from, to)
            },
        )()
        Spacer(Modifier.height(UiSpacing.sheetBottom))
    }
}
