/*
 * Reads the ADB private or public key as PEM text on the IO dispatcher, copies it to the clipboard
 * and reports the outcome in a snackbar; failures show the error message, or the exception class
 * name when it has none.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.LocalInputService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.exportAdbKeyJob(target: String, context: Context) {
    runCatching {
        withContext(Dispatchers.IO) {
            // The key objects are accessed before reading their PEM form; their values are unused.
            val key = if (target == "private") {
                DirectAdbTransport.getPrivateKey()
                DirectAdbTransport.getPrivateKeyPem()
            } else {
                DirectAdbTransport.getPublicKeyX509()
                DirectAdbTransport.getPublicKeyPem()
            }
            // Any target other than "private" selects the public key; a null PEM becomes an
            // exception here, so it reaches the failure snackbar.
            key ?: error("Key not available")
        }
    }.onSuccess { key ->
        LocalInputService.setClipboardText(context, key)
        AppRuntime.snackbar(R.string.pref_adb_key_exported_clipboard)
    }.onFailure { error ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_export_failed,
            error.message ?: error.javaClass.simpleName
        )
    }
}
