/*
 * Runs pressBackOrTurnScreenOn on the IO dispatcher, passing the action code unchanged and
 * suspending until it returns.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pressBackOrTurnScreenOnIo(
    scrcpy: Scrcpy,
    action: Int,
): Unit = withContext(Dispatchers.IO) {
    scrcpy.pressBackOrTurnScreenOn(action)
}
