/*
 * Writes the ADB public key to a chosen URI on the IO dispatcher, then shows a success or failure
 * snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportPublicKey(context: Context, uri: Uri) {
    // Any exception from the write becomes the failure snackbar. An exception without a message is
    // shown by its class name.
    runCatching {
        withContext(Dispatchers.IO) {
            writePublicKey(context, uri)
        }
    }.onSuccess {
        AppRuntime.snackbar(R.string.pref_adb_key_exported_file)
    }.onFailure { e ->
        AppRuntime.snackbar(
            R.string.pref_adb_key_export_failed,
            e.message ?: e.javaClass.simpleName
        )
    }
}
