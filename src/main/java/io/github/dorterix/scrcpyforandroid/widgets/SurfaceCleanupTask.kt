package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface

/** A surface leaving the screen stops taking the video. */
internal suspend fun surfaceCleanupTask(surface: Surface) = surface.detachScrcpyVideoSurface()
