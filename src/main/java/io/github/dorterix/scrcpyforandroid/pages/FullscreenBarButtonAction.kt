/*
 * Gives the fullscreen bar a button callback whose forwarding matches FloatingBallButtonAction
 * argument for argument, so a press reaches handleButtonAction with the same inputs from either
 * control. The ten fields are set once and never reassigned.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction
import kotlinx.coroutines.CoroutineScope

/**
 * The fullscreen bar's button handler: calls handleButtonAction with fixed captured arguments,
 * usable wherever a suspend (VirtualButtonAction) -> Unit is expected.
 */
internal class FullscreenBarButtonAction(
    private val recentTasks: List<Scrcpy.RecentTaskInfo>,
    private val taskScope: CoroutineScope,
    private val apps: List<Scrcpy.AppInfo>,
    private val showRecentTasksSheet: MutableState<Boolean>,
    private val listingsRefreshBusy: State<Boolean>,
    private val scrcpy: Scrcpy,
    private val showAllAppsSheet: MutableState<Boolean>,
    private val imeRequestToken: MutableIntState,
    private val activity: Activity,
    private val currentSession: State<Scrcpy.Session.SessionInfo>
) : suspend (VirtualButtonAction) -> Unit {
    /**
     * Being suspend, invoke must run inside a coroutine and returns only when handleButtonAction
     * returns. The expression body hands back that call's result, which must be Unit to satisfy
     * the function type.
     */
    override suspend fun invoke(action: VirtualButtonAction) =
        handleButtonAction(
            recentTasks, taskScope, apps, showRecentTasksSheet, listingsRefreshBusy,
            scrcpy, showAllAppsSheet, imeRequestToken, activity, currentSession, action
        )
}
