package io.github.dorterix.scrcpyforandroid.services

/**
 * One line of a remote `ls -aFil` listing. [linkTarget] is set for symbolic links only, as `ls`
 * prints it (relative targets stay relative).
 */
data class RemoteFileEntry(
    val name: String,
    val fullPath: String,
    val isDirectory: Boolean,
    val isLink: Boolean,
    val linkTarget: String?,
    val sizeBytes: Long,
    val modifiedEpochSeconds: Long?,
    val permissions: String,
)
