/*
 * Writes the floating ball's current offset fractions into the stored app settings, using the
 * latest bundle as the base.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import io.github.dorterix.scrcpyforandroid.storage.Storage

// Persists the floating ball position only when it differs from the stored one.
internal suspend fun saveFloatingBallOffset(
    latestAppSettings: State<AppSettings.Bundle>,
    offsetXFraction: MutableFloatState,
    offsetYFraction: MutableFloatState,
) {
    // Copying from the latest bundle keeps every other setting as it is.
    val latestBundle = latestAppSettings.value
    val xFraction = offsetXFraction.floatValue
    val yFraction = offsetYFraction.floatValue
    // The float comparison is exact, so any change, even a tiny one, triggers a save, and a ball
    // that hasn't moved skips storage entirely.
    if (xFraction != latestBundle.fullscreenFloatingButtonXFraction ||
        yFraction != latestBundle.fullscreenFloatingButtonYFraction
    ) {
        Storage.appSettings.saveBundle(
            latestBundle.copy(
                fullscreenFloatingButtonXFraction = xFraction,
                fullscreenFloatingButtonYFraction = yFraction,
            ),
        )
    }
}
