package io.github.dorterix.scrcpyforandroid.services

/**
 * The contents of a remote folder, taken once: paths relative to [remoteRootPath], without "./".
 */
data class DirectoryDownloadSnapshot(
    val remoteRootPath: String,
    val directories: List<String>,
    val files: List<String>,
)
