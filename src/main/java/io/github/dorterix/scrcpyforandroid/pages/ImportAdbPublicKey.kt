/*
 * Imports an ADB public key from a user-picked document under the document's name, catching any
 * error from reading or importing and showing it in a snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

suspend fun importAdbPublicKey(context: Context, uri: Uri) {
    runCatching {
        val name = queryAdbKeyDisplayName(context, uri)?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment.orEmpty()
        val text = readTextFromUri(context, uri)
        // On success the snackbar shows this result's fingerprint; a null exception message falls
        // back to the exception's class name.
        DirectAdbTransport.importPublicKey(text, name)
    }.onSuccess { imported ->
        AppRuntime.snackbar(
            R.string.pref_adb_public_key_imported_snackbar,
            imported.fingerprint,
        )
    }.onFailure { e ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_import_failed,
            e.message ?: e.javaClass.simpleName,
        )
    }
}
