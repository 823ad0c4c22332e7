/*
 * Wraps commitImeText as a suspend callable that holds the Scrcpy instance and the session State
 * holder, not a snapshot of its value.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

class CommitImeTextAction(
    private val scrcpy: Scrcpy,
    private val currentSession: State<Scrcpy.Session.SessionInfo?>,
) {
    suspend operator fun invoke(text: String) {
        commitImeText(scrcpy, currentSession, text)
    }
}
