/*
 * Sends one touch event through scrcpy on the IO dispatcher. Callers on the main thread suspend
 * rather than block while the injection runs.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun injectTouchOnIo(
    scrcpy: Scrcpy,
    action: Int,
    pointerId: Long,
    x: Int,
    y: Int,
    session: Scrcpy.Session.SessionInfo,
    pressure: Float,
    actionButton: Int,
    buttons: Int,
): Unit = withContext(Dispatchers.IO) {
    // The frame size is read from the given session at call time rather than taken as separate
    // arguments.
    scrcpy.injectTouch(
        action,
        pointerId,
        x,
        y,
        session.width,
        session.height,
        pressure,
        actionButton,
        buttons,
    )
}
