/*
 * Holds an action code and, when run, asks the view model to press back or turn the screen on with
 * it.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class PressBackOrTurnScreenOnEffect(
    private val viewModel: DeviceTabViewModel,
    private val action: Int,
) {
    suspend fun run() {
        viewModel.pressBackOrTurnScreenOn(action)
    }
}
