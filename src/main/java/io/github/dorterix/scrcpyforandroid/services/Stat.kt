/*
 * Runs stat on a shell-quoted remote path through the ADB shell and parses its output.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService

internal suspend fun stat(path: String): RemoteFileStat {
    val output = NativeAdbService.shell(
        "stat ${FileManagerService.quoteShellArg(path)}",
    )
    return FileManagerService.parseStat(path, output)
}
