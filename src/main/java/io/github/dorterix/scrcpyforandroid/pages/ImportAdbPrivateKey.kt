/*
 * Imports an ADB private key from a user-picked document under the document's name, then shows the
 * imported key's fingerprint, or the error, in a snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

suspend fun importAdbPrivateKey(context: Context, uri: Uri) {
    runCatching {
        // A blank or null display name falls back to the URI's last path segment, or empty text if
        // the URI has none.
        val name = queryAdbKeyDisplayName(context, uri)?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment.orEmpty()
        val text = readTextFromUri(context, uri)
        DirectAdbTransport.importPrivateKey(text, name)
    }.onSuccess { imported ->
        AppRuntime.snackbar(
            R.string.pref_adb_private_key_imported,
            imported.fingerprint,
        )
    }.onFailure { e ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_import_failed,
            e.message ?: e.javaClass.simpleName,
        )
    }
}
