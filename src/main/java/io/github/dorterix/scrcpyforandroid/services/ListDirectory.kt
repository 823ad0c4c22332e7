/*
 * Lists a remote directory by running ls over the ADB shell, parsing each output line into an
 * entry, then ordering directories first and names case-insensitively.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

internal suspend fun listDirectory(path: String): List<RemoteFileEntry> {
    val output = NativeAdbService.shell(
        "ls -aFil ${FileManagerService.quoteShellArg(FileManagerService.pathForListCommand(path))}",
    )
    return output
        .lineSequence()
        .map { it.trimEnd() }
        .filter { it.isNotBlank() }
        .filterNot { line -> line.startsWith("total ") }
        .mapNotNull { line -> FileManagerService.parseListEntry(path, line) }
        .filterNot { it.name == "." || it.name == ".." }
        .sortedWith(
            compareByDescending<RemoteFileEntry> { it.isDirectory }
                .thenBy { it.name.lowercase() },
        )
        .toList()
}
