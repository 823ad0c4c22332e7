/*
 * Binds one session so that IME key events are submitted with its key inject mode and key-repeat
 * forwarding setting, and returns the submit result.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.view.KeyEvent
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class ImeKeyEventAction(
    private val scrcpy: Scrcpy,
    private val session: Scrcpy.Session.SessionInfo,
) {
    suspend operator fun invoke(event: KeyEvent): Boolean {
        return submitImeKeyEvent(scrcpy, event, session.keyInjectMode, session.forwardKeyRepeat)
    }
}
