package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.MutableState

/**
 * Passes all five arguments unchanged and in the same order to pairingDoDiscover, and returns only
 * when that call completes.
 */
internal suspend fun pairingDiscover(
    enabled: Boolean,
    onDiscoverTarget: suspend () -> Pair<String, Int>,
    discoveringPort: MutableState<Boolean>,
    host: MutableState<String>,
    port: MutableState<String>,
) {
    pairingDoDiscover(
        enabled,
        onDiscoverTarget,
        discoveringPort,
        host,
        port,
    )
}
