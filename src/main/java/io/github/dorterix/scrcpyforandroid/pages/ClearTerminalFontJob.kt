package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.AppSettings

internal suspend fun clearTerminalFontJob(
    context: Context,
    asBundle: MutableState<AppSettings.Bundle>,
) {
    // The returned flag says whether an imported font existed. It only selects the message.
    val hadImportedFont = clearTerminalFont(context)

    // The path and the name are cleared in both cases, so neither names a deleted font file.
    asBundle.value = asBundle.value.copy(
        terminalFontPath = "",
        terminalFontFilename = "",
    )

    AppRuntime.snackbar(
        if (hadImportedFont) {
            R.string.pref_font_restored
        } else {
            R.string.pref_no_custom_font
        }
    )
}
