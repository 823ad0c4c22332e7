/*
 * Resets the ADB keys on the IO dispatcher and reports the result in a snackbar; any thrown error
 * is shown with the import-failure string and its message or class name.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.resetAdbKeysJob() {
    runCatching {
        withContext(Dispatchers.IO) {
            DirectAdbTransport.resetKeys()
        }
    }.onSuccess { resetInfo ->
        AppRuntime.snackbar(
            if (resetInfo.removedImportedKey) {
                // Chosen when the reset removed an imported key; either message is filled with the
                // fingerprint returned by the reset.
                R.string.pref_adb_key_removed
            } else {
                R.string.pref_adb_key_reset
            },
            resetInfo.fingerprint
        )
    }.onFailure { error ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_import_failed,
            error.message ?: error.javaClass.simpleName
        )
    }
}
