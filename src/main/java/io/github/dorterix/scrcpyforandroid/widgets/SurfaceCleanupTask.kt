package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

/** A surface leaving the screen stops taking the video. */
internal suspend fun surfaceCleanupTask(surface: Surface) = NativeCoreFacade.detachVideoSurface(surface)
