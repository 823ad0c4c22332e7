/*
 * Connects one scrcpy session to a video surface that fills the window. An AndroidView hosts
 * ScrcpyInputSurfaceView, whose surface callback and IME callbacks carry the video out and
 * keyboard input in. A Compose box on top turns pointer input into taps and back presses. Native
 * listeners for frame rate and decoded video size feed remembered state, and the decoded size
 * overrides the session's reported size for tap scaling, orientation, the debug text and both
 * button bars. Each window change (screen kept on, system bars hidden, display listener,
 * orientation) is made in a DisposableEffect that returns a disposer object.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.pm.ActivityInfo
import android.hardware.display.DisplayManager
import android.view.MotionEvent
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import android.view.Surface
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scrcpy.GamepadInputHandler
import io.github.dorterix.scrcpyforandroid.widgets.ImeInputCallbacks
import io.github.dorterix.scrcpyforandroid.widgets.ScrcpyInputSurfaceView
import io.github.dorterix.scrcpyforandroid.widgets.SurfaceDisposable
import io.github.dorterix.scrcpyforandroid.widgets.VideoSurfaceCallback
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonActions
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonBar
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import top.yukonga.miuix.kmp.basic.Text

/**
 * RootScreen.FullscreenControl: the session's video over the whole screen. A tap on it reaches the
 * device as a touch in the session's coordinates, a mouse's right click as back; the soft keyboard's keys and text and a gamepad's
 * buttons are sent to the device. The activity follows the session's orientation while it is shown;
 * with the debug-info setting on, the session's size, the frame rate and the touches are shown. Back leaves.
 */
@Composable
fun FullscreenControlScreen(viewModel: DeviceTabViewModel = viewModel()) {
    val state = viewModel.connectionState.collectAsState()
    // rememberUpdatedState lets callbacks created once, such as the surface callback and the IME
    // actions, read the latest session instead of the one present at creation.
    val session = rememberUpdatedState(state.value.scrcpySession)
    val scope = rememberCoroutineScope()
    val currentSurface = remember { mutableStateOf<Surface?>(null) }
    val imeInputMutex = remember { Mutex() }
    // Keyed on Unit, so it is set up once for the screen, with the same scope and surface holder
    // that the video callback below uses.
    DisposableEffect(Unit) { SurfaceDisposable(scope, currentSurface) }
    val description = stringResource(R.string.cd_fullscreen)
    val asBundle by viewModel._asBundle.collectAsState()
    val recentTasks by viewModel.recentTasks.collectAsState()
    val apps by viewModel.apps.collectAsState()
    // The sheet flags are MutableState so the button actions can open the sheets; the sheets at
    // the bottom of the screen read them.
    val showRecentTasksSheet = remember { mutableStateOf(false) }
    val showAllAppsSheet = remember { mutableStateOf(false) }
    val listingsRefreshBusy = remember { mutableStateOf(false) }
    // A counter rather than a flag, so every increment runs the IME effect again, even for
    // repeated requests.
    val imeRequestToken = remember { mutableIntStateOf(0) }
    // !! fails at once if the screen is composed without an Activity; the window calls below all
    // need one.
    val activity = LocalActivity.current!!
    // Starts from the view's display rotation, or 0 without a display; the display listener below
    // receives this holder.
    val displayRotation = LocalView.current.let { view -> remember { mutableIntStateOf(view.display?.rotation ?: 0) } }
    DisposableEffect(activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScreenKeepOnDisposer(activity.window, shouldKeepScreenOn = true)
    }
    DisposableEffect(activity) {
        // Drawing edge to edge and hiding the system bars changes the whole window, so these
        // settings stay in place unless they are undone on dispose.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        RestoreWindowOnDispose(activity)
    }
    DisposableEffect(activity) {
        val displayManager = activity.getSystemService(DisplayManager::class.java)!!
        val listener = DisplayRotationListener(activity, displayRotation)
        // A null handler delivers callbacks on the calling thread's looper, here the main thread.
        displayManager.registerDisplayListener(listener, null)
        UnregisterDisplayListenerOnDispose(displayManager, listener)
    }
    val inputView = remember { mutableStateOf<ScrcpyInputSurfaceView?>(null) }
    // Runs again on each token change; takeIf skips the initial 0, so nothing happens until a
    // button increments the token.
    LaunchedEffect(imeRequestToken.intValue) {
        val view = inputView.value?.takeIf { imeRequestToken.intValue > 0 } ?: return@LaunchedEffect
        val controller = WindowCompat.getInsetsController(activity.window, view)
        // Acts as a toggle: a visible keyboard is hidden; otherwise the view takes focus first, so
        // the keyboard that appears has a target.
        if (ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) == true) controller.hide(WindowInsetsCompat.Type.ime())
        else {
            view.requestFocus()
            controller.show(WindowInsetsCompat.Type.ime())
        }
    }
    val gamepadDebug = remember { mutableStateOf("") }
    // The gamepad handler's debug lines go into gamepadDebug, which the debug overlay prints.
    val gamepad = remember { GamepadInputHandler(viewModel.scrcpy) { gamepadDebug.value = it } }
    DisposableEffect(gamepad) { GamepadDisposableEffect(gamepad, gamepadDebug) }
    val fps = remember { mutableIntStateOf(0) }
    val touches = remember { mutableIntStateOf(0) }
    DisposableEffect(Unit) {
        // The listener is held in a val so that the same instance is given to the disposer.
        val listener: (Int) -> Unit = { fps.intValue = it }
        NativeCoreFacade.addVideoFpsListener(listener)
        RemoveFpsListenerOnDispose(listener)
    }
    // The decoded video's size, which changes when the device turns; taps and the orientation follow it.
    val videoSize = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    DisposableEffect(Unit) {
        val listener: (Int, Int) -> Unit = { width, height -> videoSize.value = width to height }
        NativeCoreFacade.addVideoSizeListener(listener)
        VideoSizeListenerRemoval(listener)
    }
    // The decoded size wins over the session's size: a 1080x2400 session with a 2400x1080 frame is
    // shown and tapped as 2400x1080. The result is null when there is no session.
    val shown = session.value?.let { info -> videoSize.value?.let { (width, height) -> info.copy(width = width, height = height) } ?: info }
    // The tap detector is installed once with pointerInput(Unit), so it reads this holder to get
    // the current size.
    val shownSession = rememberUpdatedState(shown)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { context ->
                ScrcpyInputSurfaceView(context).apply {
                    // The view is stored so the IME effect can focus it and reach its insets.
                    inputView.value = this
                    // The surface callback gets the session holder rather than a value, so it sees
                    // sessions that start later.
                    holder.addCallback(VideoSurfaceCallback(scope, currentSurface, session, scope))
                    // Key events go to the gamepad handler first; only when it declines and a
                    // session exists are they sent as keys, otherwise they are reported as
                    // unhandled.
                    inputCallbacks = ImeInputCallbacks(
                        onImeKeyEvent = { event -> gamepad.handleKeyEvent(event) || session.value?.let { ImeKeyEventAction(viewModel.scrcpy, it)(event) } ?: false },
                        taskScope = scope,
                        imeInputMutex = imeInputMutex,
                        onImeCommitText = { text ->
                            runCatching { CommitImeTextAction(viewModel.scrcpy, session)(text) }.onFailure { logImeTextFailure(it, usedPaste = false) }
                        },
                        onImeDeleteSurroundingText = ImeDeleteSurroundingTextAction(viewModel.scrcpy)::invoke,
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
                    awaitPointerEventScope {
                        while (true) {
                            // The Initial pass sees each event before the tap detector further
                            // down this chain, so a right click is consumed before it can start a
                            // tap.
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            // Counts pressed pointers on every event, moves and releases included,
                            // for the debug overlay.
                            touches.intValue = event.changes.count { it.pressed }
                            // A mouse's right button is back (or screen on) on the device, not a tap.
                            if (event.type != PointerEventType.Press || !event.buttons.isSecondaryPressed) continue
                            event.changes.forEach { it.consume() }
                            scope.launch {
                                // Down and then up are sent in order inside one coroutine, giving
                                // one complete press.
                                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) PressBackOrTurnScreenOnEffect(viewModel, action).run()
                            }
                        }
                    }
                }
                .pointerInput(Unit) {
                    detectTapGestures { offset ->
                        val info = shownSession.value ?: return@detectTapGestures
                        // Scales view pixels into session coordinates: on a view 1000 px wide
                        // showing a session 2400 wide, x = 500 maps to 1200.
                        val x = (offset.x / size.width * info.width).toInt()
                        val y = (offset.y / size.height * info.height).toInt()
                        scope.launch {
                            // A tap becomes a down and an up at the same point, sent one after the
                            // other; pressure is 1 on down and 0 on up.
                            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                                val pressure = if (action == MotionEvent.ACTION_UP) 0f else 1f
                                InjectTouchEffect(viewModel, action, -1L, x, y, info, pressure, 0, 0).run()
                            }
                        }
                    }
                },
        )
        shown?.let { info ->
            val (outside, more) = remember(asBundle.virtualButtonsLayout) {
                // Parsing and splitting are remembered per stored layout string, so they run again
                // only when that setting changes.
                VirtualButtonActions.splitLayout(VirtualButtonActions.parseStoredLayout(asBundle.virtualButtonsLayout))
            }
            // Both button actions get this holder, so they read the current session info when they
            // are called.
            val currentSession = rememberUpdatedState(info)
            // Keyed on width and height, so a rotation that swaps them disposes the old request
            // and picks a new orientation. Wider than tall asks for sensor landscape; square or
            // taller asks for sensor portrait.
            DisposableEffect(info.width, info.height) {
                // The orientation requested before this effect is captured and handed to
                // OrientationRestorer.
                val initialOrientation = activity.requestedOrientation
                activity.requestedOrientation = if (info.width > info.height) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                OrientationRestorer(activity, initialOrientation)
            }
            // The lines shown are size, fps, touch count and the gamepad text; trim removes the
            // trailing newline when the gamepad text is empty.
            if (asBundle.fullscreenDebugInfoEnabled) {
                Text(
                    listOf(
                        stringResource(R.string.fullscreen_debug_resolution, info.width, info.height),
                        stringResource(R.string.fullscreen_debug_fps, fps.intValue),
                        stringResource(R.string.fullscreen_debug_touches, touches.intValue),
                        gamepadDebug.value,
                    ).joinToString("\n").trim(),
                    Modifier.align(Alignment.TopStart).padding(8.dp),
                    color = Color.White,
                )
            }
            // The bottom bar and the floating ball use the same layout and the same
            // handleButtonAction arguments; the ball alone gets all actions, outside plus more.
            VirtualButtonBar(outside, more).Fullscreen(
                onAction = FullscreenBarButtonAction(
                    recentTasks, scope, apps, showRecentTasksSheet, listingsRefreshBusy,
                    viewModel.scrcpy, showAllAppsSheet, imeRequestToken, activity, currentSession,
                ),
                modifier = Modifier.align(Alignment.BottomCenter),
                thickness = 40.dp,
                passwordPopupContent = fullscreenPasswordPickerContent,
            )
            VirtualButtonBar(outside, more).FloatingBall(
                actions = outside + more,
                onAction = FloatingBallButtonAction(
                    recentTasks, scope, apps, showRecentTasksSheet, listingsRefreshBusy,
                    viewModel.scrcpy, showAllAppsSheet, imeRequestToken, activity, currentSession,
                ),
                passwordPopupContent = floatingBallPasswordPickerContent,
            )
        }
    }
    // Each sheet closes by resetting the flag that the button actions set.
    if (showRecentTasksSheet.value) DeviceListSheet(DeviceSheet.RecentTasks, viewModel) { showRecentTasksSheet.value = false }
    if (showAllAppsSheet.value) DeviceListSheet(DeviceSheet.AllApps, viewModel) { showAllAppsSheet.value = false }
}
