package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

/** Where the imported terminal font is kept, in the app's private storage. */
internal fun terminalFontFile(context: Context) = File(context.filesDir, "terminal_font")

/** Copies the picked font into private storage, replacing an earlier one. */
internal fun copyTerminalFontToPrivate(context: Context, uri: Uri) {
    val target = terminalFontFile(context)
    val tmp = File(target.path + ".tmp")
    context.contentResolver.openInputStream(uri)?.use { input ->
        tmp.outputStream().use { input.copyTo(it) }
    } ?: throw IOException("Cannot open $uri")
    if (!tmp.renameTo(target)) throw IOException("Cannot save the font")
}

/** Deletes the imported font; returns whether there was one. */
internal fun clearTerminalFont(context: Context): Boolean = terminalFontFile(context).delete()
