package io.github.dorterix.scrcpyforandroid.services

/**
 * The parsed output of a remote `stat`; [raw] keeps the text as printed. Fields the output lacks
 * are null.
 */
data class RemoteFileStat(
    val path: String,
    val raw: String,
    val type: String,
    val sizeBytes: Long,
    val blocks: Long?,
    val ioBlockSize: Long?,
    val device: String?,
    val deviceType: String?,
    val hardLinks: Long?,
    val permissions: String?,
    val linkTarget: String?,
    val accessTime: String?,
    val modifyTime: String?,
    val changeTime: String?,
    val modifiedEpochSeconds: Long?,
) {
    val isDirectory: Boolean get() = type == "directory"
}
