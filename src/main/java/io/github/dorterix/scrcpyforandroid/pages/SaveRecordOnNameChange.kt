/*
 * When the effect is disposed, the trimmed draft template is compared with the stored record
 * filename, and a save coroutine is launched only on a mismatch.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Saves the edited record filename template only when it differs from the stored one
internal class SaveRecordOnNameChange(
    private val taskScope: CoroutineScope,
    private val draftTemplateLatest: State<TextFieldValue>,
    private val soBundleLatest: State<ScrcpyOptions.Bundle>,
    private val profileId: String,
) : DisposableEffectResult {
    override fun dispose() {
        // Trimming first means a draft of " a " against a stored "a" returns early, so a
        // whitespace-only edit saves nothing.
        val trimmed = draftTemplateLatest.value.text.trim()
        if (trimmed == soBundleLatest.value.recordFilename) return
        taskScope.launch {
            // The bundle State is read again inside the coroutine, so other fields changed before
            // it runs are kept.
            saveRecordFilename(profileId, trimmed, soBundleLatest)
        }
    }
}
