package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import kotlinx.coroutines.CoroutineScope

/**
 * A fullscreen virtual button: APP_SWITCH opens the recent-tasks sheet (unless the listings are
 * being refreshed), other buttons with a keycode press it on the device. MORE and PASSWORD_INPUT
 * are handled by the bar itself.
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
        action == VirtualButtonAction.APP_SWITCH -> if (!listingsRefreshBusy.value) showRecentTasksSheet.value = true
        action.keycode != null -> runCatching { InjectKeycodeTask(scrcpy, action.keycode)() }
    }
}
