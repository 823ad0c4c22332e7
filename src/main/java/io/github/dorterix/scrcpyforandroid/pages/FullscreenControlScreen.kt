package io.github.dorterix.scrcpyforandroid.pages

import android.hardware.display.DisplayManager
import android.view.MotionEvent
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import android.view.Surface
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.widgets.ImeInputCallbacks
import io.github.dorterix.scrcpyforandroid.widgets.ScrcpyInputSurfaceView
import io.github.dorterix.scrcpyforandroid.widgets.SurfaceDisposable
import io.github.dorterix.scrcpyforandroid.widgets.VideoSurfaceCallback
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonActions
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonBar
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * RootScreen.FullscreenControl: the session's video over the whole screen. A tap on it reaches the
 * device as a touch in the session's coordinates; the soft keyboard's keys and text are sent to
 * the device. Back leaves.
 */
@Composable
fun FullscreenControlScreen(viewModel: DeviceTabViewModel = viewModel()) {
    val state = viewModel.connectionState.collectAsState()
    val session = rememberUpdatedState(state.value.scrcpySession)
    val scope = rememberCoroutineScope()
    val currentSurface = remember { mutableStateOf<Surface?>(null) }
    val imeInputMutex = remember { Mutex() }
    DisposableEffect(Unit) { SurfaceDisposable(scope, currentSurface) }
    val description = stringResource(R.string.cd_fullscreen)
    val asBundle by viewModel._asBundle.collectAsState()
    val recentTasks by viewModel.recentTasks.collectAsState()
    val apps by viewModel.apps.collectAsState()
    val showRecentTasksSheet = remember { mutableStateOf(false) }
    val showAllAppsSheet = remember { mutableStateOf(false) }
    val listingsRefreshBusy = remember { mutableStateOf(false) }
    val imeRequestToken = remember { mutableIntStateOf(0) }
    val activity = LocalActivity.current!!
    val displayRotation = LocalView.current.let { view -> remember { mutableIntStateOf(view.display?.rotation ?: 0) } }
    DisposableEffect(activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScreenKeepOnDisposer(activity.window, shouldKeepScreenOn = true)
    }
    DisposableEffect(activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        RestoreWindowOnDispose(activity)
    }
    DisposableEffect(activity) {
        val displayManager = activity.getSystemService(DisplayManager::class.java)!!
        val listener = DisplayRotationListener(activity, displayRotation)
        displayManager.registerDisplayListener(listener, null)
        UnregisterDisplayListenerOnDispose(displayManager, listener)
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { context ->
                ScrcpyInputSurfaceView(context).apply {
                    holder.addCallback(VideoSurfaceCallback(scope, currentSurface, session, scope))
                    inputCallbacks = ImeInputCallbacks(
                        onImeKeyEvent = { event -> session.value?.let { ImeKeyEventAction(viewModel.scrcpy, it)(event) } ?: false },
                        taskScope = scope,
                        imeInputMutex = imeInputMutex,
                        onImeCommitText = { text -> CommitImeTextEffect(viewModel, text).run() },
                        onImeDeleteSurroundingText = { before, after -> submitImeDeleteSurroundingText(viewModel.scrcpy, before, after) },
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        Box(
            Modifier
                .fillMaxSize()
                .semantics { contentDescription = description }
                .pointerInput(Unit) {
                    detectTapGestures { offset ->
                        val info = session.value ?: return@detectTapGestures
                        val x = (offset.x / size.width * info.width).toInt()
                        val y = (offset.y / size.height * info.height).toInt()
                        scope.launch {
                            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                                val pressure = if (action == MotionEvent.ACTION_UP) 0f else 1f
                                InjectTouchEffect(viewModel, action, -1L, x, y, info, pressure, 0, 0).run()
                            }
                        }
                    }
                },
        )
        session.value?.let { info ->
            val (outside, more) = remember(asBundle.virtualButtonsLayout) {
                VirtualButtonActions.splitLayout(VirtualButtonActions.parseStoredLayout(asBundle.virtualButtonsLayout))
            }
            val currentSession = rememberUpdatedState(info)
            VirtualButtonBar(outside, more).Fullscreen(
                onAction = HandleButtonActionFirst(
                    recentTasks, scope, apps, showRecentTasksSheet, listingsRefreshBusy,
                    viewModel.scrcpy, showAllAppsSheet, imeRequestToken, activity, currentSession,
                ),
                modifier = Modifier.align(Alignment.BottomCenter),
                thickness = 40.dp,
                passwordPopupContent = fullscreenPasswordPickerContent,
            )
            VirtualButtonBar(outside, more).FloatingBall(
                actions = outside + more,
                onAction = HandleButtonActionSecond(
                    recentTasks, scope, apps, showRecentTasksSheet, listingsRefreshBusy,
                    viewModel.scrcpy, showAllAppsSheet, imeRequestToken, activity, currentSession,
                ),
                passwordPopupContent = fullscreenPasswordPickerContentSecondary,
            )
        }
    }
    if (showRecentTasksSheet.value) DeviceListSheet(DeviceSheet.RecentTasks, viewModel) { showRecentTasksSheet.value = false }
    if (showAllAppsSheet.value) DeviceListSheet(DeviceSheet.AllApps, viewModel) { showAllAppsSheet.value = false }
}
