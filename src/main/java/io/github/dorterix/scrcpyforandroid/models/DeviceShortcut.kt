package io.github.dorterix.scrcpyforandroid.models

/** A quick device: where to connect, and which scrcpy profile it uses. */
data class DeviceShortcut(
    val id: String,
    val name: String = "",
    val host: String,
    val port: Int,
    val mdnsPort: Int? = null,
    val scrcpyProfileId: String = "global",
) {
    fun matchesAddress(target: ConnectionTarget): Boolean = host == target.host && port == target.port
}
