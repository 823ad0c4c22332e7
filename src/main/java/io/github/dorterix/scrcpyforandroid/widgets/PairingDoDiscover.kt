package io.github.dorterix.scrcpyforandroid.widgets

import androidx.compose.runtime.MutableState

/** Fills [host] and [port] with the discovered pairing service; a failed discovery leaves them as they are. */
internal suspend fun pairingDoDiscover(
    enabled: Boolean,
    onDiscoverTarget: suspend () -> Pair<String, Int>,
    discoveringPort: MutableState<Boolean>,
    host: MutableState<String>,
    port: MutableState<String>,
) {
    if (!enabled) return
    discoveringPort.value = true
    try {
        runCatching { onDiscoverTarget() }.onSuccess { (foundHost, foundPort) ->
            host.value = foundHost
            port.value = foundPort.toString()
        }
    } finally {
        discoveringPort.value = false
    }
}
