/*
 * Writes the ADB private key as PEM text to a user-chosen document and reports the result in a
 * snackbar. All I/O runs on the IO dispatcher inside runCatching, so a thrown error shows a
 * failure snackbar rather than propagating.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.use

suspend fun exportAdbPrivateKey(context: Context, uri: Uri) {
    runCatching {
        withContext(Dispatchers.IO) {
            DirectAdbTransport.getPrivateKey() // read before the PEM; the value itself is unused
            val privPem =
                DirectAdbTransport.getPrivateKeyPem()
                    ?: throw IllegalStateException("Private key not available")
            // A null stream raises IllegalStateException, like a missing PEM above, and the
            // failure snackbar shows its message; use closes the stream after the UTF-8 write.
            context.contentResolver.openOutputStream(uri)?.use { os ->
                os.write(privPem.toByteArray(Charsets.UTF_8))
            } ?: throw IllegalStateException("Cannot open output stream")
        }
    }.onSuccess {
        AppRuntime.snackbar(R.string.pref_adb_key_exported_file)
    }.onFailure { e ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_export_failed,
            e.message ?: e.javaClass.simpleName,
        )
    }
}
