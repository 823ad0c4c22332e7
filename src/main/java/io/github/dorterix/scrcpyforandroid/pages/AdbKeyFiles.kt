package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The picked key file's display name, or null when the provider gives none. */
internal fun queryAdbKeyDisplayName(context: Context, uri: Uri): String? = queryDisplayName(context, uri)

/** A picked document's display name, or null when the provider gives none. */
internal fun queryDisplayName(context: Context, uri: Uri): String? =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }

/** The picked key file's text, read off the calling thread. */
internal suspend fun readTextFromUri(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
    context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
        ?: throw IOException("Cannot open $uri")
}
