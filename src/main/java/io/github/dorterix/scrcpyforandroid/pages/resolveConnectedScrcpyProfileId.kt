/*
 * Finds the scrcpy profile id for the live ADB target from the first shortcut whose address
 * matches it.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.services.DeviceAdbSessionState

internal fun resolveConnectedScrcpyProfileId(
    sessionState: DeviceAdbSessionState,
    shortcuts: DeviceShortcuts,
    fallbackProfileId: String,
): String {
    // With no current target, or while not connected, the fallback id is returned.
    val target = sessionState.currentTarget ?: return fallbackProfileId
    if (!sessionState.isConnected) return fallbackProfileId
    // Only the first matching shortcut counts, even if later ones also match.
    return shortcuts.firstOrNull { it.matchesAddress(target) }
        ?.scrcpyProfileId
        ?: fallbackProfileId
}
