/*
 * Captures one touch event and injects it through the view model when run. The screen size sent
 * with the event comes from the session info passed in.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal class InjectTouchEffect(
    private val viewModel: DeviceTabViewModel,
    private val action: Int,
    private val pointerId: Long,
    private val x: Int,
    private val y: Int,
    private val session: Scrcpy.Session.SessionInfo,
    private val pressure: Float,
    private val actionButton: Int,
    private val buttons: Int,
) {
    suspend fun run() {
        viewModel.injectTouch(
            action = action,
            pointerId = pointerId,
            x = x,
            y = y,
            screenWidth = session.width,
            screenHeight = session.height,
            pressure = pressure,
            actionButton = actionButton,
            buttons = buttons,
        )
    }
}
