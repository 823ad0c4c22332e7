/*
 * Holds a suspend handler and a Scrcpy instance, so invoking the task runs that handler on that
 * instance.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

private class SendBackOrTurnScreenOnTask(
    private val scrcpy: Scrcpy,
    // The screen's own back / screen-on handler
    private val sendBackOrTurnScreenOn: suspend (Scrcpy) -> Unit,
) {
    suspend operator fun invoke() {
        sendBackOrTurnScreenOn(scrcpy)
    }
}
