/*
 * Passes this Surface to NativeCoreFacade.attachVideoSurface and suspends until that call returns.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

internal suspend fun Surface.attachScrcpyVideoSurface() {
    NativeCoreFacade.attachVideoSurface(
        surface = this,
    )
}
