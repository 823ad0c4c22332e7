package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

/**
 * Makes the same NativeCoreFacade.attachVideoSurface call as attachScrcpyVideoSurface does.
 */
internal suspend fun Surface.observerAttachVideoSurface() {
    NativeCoreFacade.attachVideoSurface(
        surface = this,
    )
}
