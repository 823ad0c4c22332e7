/*
 * Opens one interactive shell and runs every scan in it. load runs two find commands, one for
 * folders and one for all other entries, and turns each output into sorted paths relative to the
 * root. interrupt stops a running find, and close ends the shell.
 */
package io.github.dorterix.scrcpyforandroid.services

/**
 * Scans remote folders for [DirectoryDownloadSnapshot]s over one interactive shell, so a long scan
 * can be interrupted.
 */
class DirectorySnapshotSession private constructor(
    private val shell: InteractiveShellSession,
) : AutoCloseable {
    suspend fun load(remoteRootPath: String): DirectoryDownloadSnapshot {
        // The trailing slash added for listing makes cd enter a linked folder.
        val root = FileManagerService.quoteShellArg(FileManagerService.pathForListCommand(remoteRootPath))
        return DirectoryDownloadSnapshot(
            remoteRootPath = remoteRootPath.trimEnd('/').ifEmpty { "/" },
            directories = relativePaths(shell.execute("cd $root && find . -mindepth 1 -type d")),
            files = relativePaths(shell.execute("cd $root && find . -mindepth 1 ! -type d")),
        )
    }

    /** Sends Ctrl-C to a running scan. */
    suspend fun interrupt() = shell.interrupt().getOrThrow()

    override fun close() = shell.close()

    /**
     * Blank lines are dropped, so an empty folder yields empty lists.
     */
    private fun relativePaths(output: String) = output.lineSequence()
        .map { it.removePrefix("./") }
        .filter { it.isNotBlank() }
        .sorted()
        .toList()

    companion object {
        suspend fun open() = DirectorySnapshotSession(InteractiveShellSession.open())
    }
}
