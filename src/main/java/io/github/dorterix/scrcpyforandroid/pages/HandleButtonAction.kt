package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import kotlinx.coroutines.CoroutineScope

/**
 * A fullscreen virtual button: RECENT_TASKS and ALL_APPS open their sheets (unless the listings are
 * being refreshed), TOGGLE_IME asks for the soft keyboard, PASTE_CLIPBOARD pastes this device's
 * clipboard on the device, other buttons with a keycode press it on the device. MORE and
 * PASSWORD_INPUT are handled by the bar itself.
 */
internal suspend fun handleButtonAction(
    recentTasks: List<Scrcpy.RecentTaskInfo>,
    taskScope: CoroutineScope,
    apps: List<Scrcpy.AppInfo>,
    showRecentTasksSheet: MutableState<Boolean>,
    listingsRefreshBusy: State<Boolean>,
    scrcpy: Scrcpy,
    showAllAppsSheet: MutableState<Boolean>,
    imeRequestToken: MutableIntState,
    activity: Activity,
    currentSession: State<Scrcpy.Session.SessionInfo>,
    action: VirtualButtonAction,
) {
    when {
        action == VirtualButtonAction.RECENT_TASKS -> if (!listingsRefreshBusy.value) showRecentTasksSheet.value = true
        action == VirtualButtonAction.ALL_APPS -> if (!listingsRefreshBusy.value) showAllAppsSheet.value = true
        action == VirtualButtonAction.TOGGLE_IME -> imeRequestToken.intValue++
        action == VirtualButtonAction.PASTE_CLIPBOARD -> {
            val legacy = currentSession.value.legacyPaste
            pasteLocalClipboard(activity, legacy) { PasteTextTask(legacy, scrcpy, it)() }
        }
        action.keycode != null -> runCatching { InjectKeycodeTask(scrcpy, action.keycode)() }
    }
}

/**
 * Hands this device's clipboard text to [paste] ([legacy] paste types it); an empty clipboard is
 * reported, and a failure is logged as an IME text failure.
 */
internal suspend fun pasteLocalClipboard(context: Context, legacy: Boolean, paste: suspend (String) -> Unit) {
    val clip = context.getSystemService(ClipboardManager::class.java)?.primaryClip?.takeIf { it.itemCount > 0 }
    val text = clip?.getItemAt(0)?.coerceToText(context)?.toString()
    if (text.isNullOrEmpty()) return AppRuntime.snackbar(R.string.fullscreen_clipboard_empty)
    runCatching { paste(text) }.onFailure { logImeTextFailure(it, usedPaste = legacy) }
}
