package io.github.dorterix.scrcpyforandroid.models

/** An ADB endpoint, host and port. */
data class ConnectionTarget(
    val host: String,
    val port: Int,
)
