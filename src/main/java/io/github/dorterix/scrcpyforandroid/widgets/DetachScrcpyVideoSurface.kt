/*
 * Passes this Surface to NativeCoreFacade.detachVideoSurface, the counterpart of
 * attachScrcpyVideoSurface.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

internal suspend fun Surface.detachScrcpyVideoSurface() {
    NativeCoreFacade.detachVideoSurface(
        surface = this,
    )
}
