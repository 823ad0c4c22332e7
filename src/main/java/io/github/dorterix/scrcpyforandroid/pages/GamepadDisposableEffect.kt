/*
 * Disposal callback for a Compose DisposableEffect that destroys the gamepad handler, if one
 * exists, and then clears the gamepad debug text.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import io.github.dorterix.scrcpyforandroid.scrcpy.GamepadInputHandler

class GamepadDisposableEffect(
    private val gamepadHandler: GamepadInputHandler?,
    private val gamepadDebug: MutableState<String>,
) : DisposableEffectResult {
    override fun dispose() {
        gamepadHandler?.destroy()
        gamepadDebug.value = ""
    }
}
