/*
 * Sends one key press to the device as an ACTION_DOWN followed by an ACTION_UP for the same
 * keycode.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.view.KeyEvent
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal class InjectKeycodeTask(
    private val scrcpy: Scrcpy,
    private val key: Int,
) {
    suspend operator fun invoke() {
        scrcpy.injectKeycode(KeyEvent.ACTION_DOWN, key)
        scrcpy.injectKeycode(KeyEvent.ACTION_UP, key)
    }
}
