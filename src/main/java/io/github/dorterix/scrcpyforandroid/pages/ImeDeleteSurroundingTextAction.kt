/*
 * Suspend callable that passes the before and after counts for IME delete-surrounding-text
 * requests on to submitImeDeleteSurroundingText.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class ImeDeleteSurroundingTextAction(
    private val scrcpy: Scrcpy,
) {
    suspend operator fun invoke(before: Int, after: Int) {
        submitImeDeleteSurroundingText(scrcpy, before, after)
    }
}
