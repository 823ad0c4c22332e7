package io.github.dorterix.scrcpyforandroid.pages

import android.app.Activity
import android.hardware.display.DisplayManager
import android.view.Surface
import androidx.compose.runtime.MutableIntState

internal class DisplayRotationListener(
    private val activity: Activity,
    private val displayRotation: MutableIntState,
) : DisplayManager.DisplayListener {
    override fun onDisplayChanged(displayId: Int) {
        // Only this activity's display updates the state. The display is read twice, so rotation
        // falls back to ROTATION_0 if it is gone by the second read.
        if (displayId == activity.display?.displayId)
            displayRotation.intValue = activity.display?.rotation ?: Surface.ROTATION_0
    }

    override fun onDisplayAdded(displayId: Int) = Unit
    override fun onDisplayRemoved(displayId: Int) = Unit
}
