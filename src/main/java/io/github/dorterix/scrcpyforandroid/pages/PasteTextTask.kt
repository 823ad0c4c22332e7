/*
 * Delivers text to the device either by injecting it as typed text or, when the legacy flag is
 * off, through the device clipboard.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal class PasteTextTask(
    private val useLegacyPaste: Boolean,
    private val scrcpy: Scrcpy,
    private val text: String,
) {
    suspend operator fun invoke() {
        if (useLegacyPaste) {
            scrcpy.injectText(text)
        } else {
            scrcpy.setClipboard(text, true)
        }
    }
}
