package io.github.dorterix.scrcpyforandroid.scrcpy

import android.view.InputDevice
import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Forwards a gamepad's buttons to the mirrored device as key events; [onDebug] hears each forwarded
 * button. [destroy] stops it.
 */
class GamepadInputHandler(
    private val scrcpy: Scrcpy,
    private val onDebug: (String) -> Unit,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Returns whether [event] came from a gamepad and was forwarded. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.source and InputDevice.SOURCE_GAMEPAD != InputDevice.SOURCE_GAMEPAD) return false
        if (!KeyEvent.isGamepadButton(event.keyCode)) return false
        onDebug(KeyEvent.keyCodeToString(event.keyCode))
        scope.launch { runCatching { scrcpy.injectKeycode(event.action, event.keyCode, event.repeatCount, event.metaState) } }
        return true
    }

    fun destroy() = scope.cancel()
}
