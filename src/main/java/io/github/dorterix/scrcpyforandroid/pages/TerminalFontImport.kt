/*
 * Copies a picked font, then on the main thread stores its display name in the settings bundle and
 * shows a success or failure snackbar.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.AppSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importTerminalFont(
    context: Context,
    uri: Uri,
    asBundle: MutableState<AppSettings.Bundle>,
) {
    // An exception from the name lookup or the copy is caught in the result, so the settings stay
    // unchanged on failure.
    val result = runCatching {
        // A null or blank display name falls back to font.ttf.
        val originalName = queryDisplayName(context, uri)?.takeIf { it.isNotBlank() } ?: "font.ttf"
        copyTerminalFontToPrivate(context, uri)
        originalName
    }
    // The state write and both snackbars run on the main dispatcher, whatever dispatcher the
    // caller uses.
    withContext(Dispatchers.Main) {
        result.onSuccess { originalName ->
            asBundle.value = asBundle.value.copy(terminalFontFilename = originalName)
            AppRuntime.snackbar(R.string.main_terminal_font_imported)
        }
        result.onFailure {
            // If the exception has no message, the snackbar shows its class name instead.
            AppRuntime.snackbar(
                R.string.main_terminal_font_import_failed,
                it.message ?: it.javaClass.simpleName,
            )
        }
    }
}
