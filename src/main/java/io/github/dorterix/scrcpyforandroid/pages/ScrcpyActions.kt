package io.github.dorterix.scrcpyforandroid.pages

import android.view.KeyEvent
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

/** Starts the app [packageName] on the mirrored device. */
internal suspend fun startApp(scrcpy: Scrcpy, packageName: String) = scrcpy.startApp(packageName)

/** Reloads the app list; a failure is reported, not thrown. */
internal suspend fun refreshApps(scrcpy: Scrcpy) {
    runCatching { scrcpy.listings.getApps(refresh = true) }
        .onFailure { reportAppListFailure(it.message ?: it::class.java.simpleName) }
}

/** Reloads the recent tasks; a failure is reported, not thrown. */
internal suspend fun refreshRecentTasks(scrcpy: Scrcpy) {
    runCatching { scrcpy.listings.getRecentTasks(refresh = true) }
        .onFailure { reportRecentTasksFailure(it.message ?: it::class.java.simpleName) }
}

/** Types the soft keyboard's [text] into the session, when there is one. */
internal suspend fun commitImeText(scrcpy: Scrcpy, currentSession: State<Scrcpy.Session.SessionInfo?>, text: String) {
    if (currentSession.value == null || text.isEmpty()) return
    scrcpy.injectText(text)
}

/**
 * Sends a soft keyboard's key event. As the server's key inject modes: "raw_key_events" sends every
 * key as a key event; "prefer_text" sends each character as text; "mixed" sends letters and space as
 * key events and other characters as text. Repeats are dropped unless [forwardKeyRepeat].
 */
internal suspend fun submitImeKeyEvent(
    scrcpy: Scrcpy,
    event: KeyEvent,
    keyInjectMode: String,
    forwardKeyRepeat: Boolean,
): Boolean {
    if (event.repeatCount > 0 && !forwardKeyRepeat) return true
    val char = event.unicodeChar
    val asText = keyInjectMode != "raw_key_events" && char != 0 && !event.isCtrlPressed && !event.isAltPressed &&
        (keyInjectMode == "prefer_text" || !(Character.isLetter(char) || char == ' '.code))
    when {
        !asText -> scrcpy.injectKeycode(event.action, event.keyCode, event.repeatCount, event.metaState)
        event.action == KeyEvent.ACTION_DOWN -> scrcpy.injectText(String(Character.toChars(char)))
    }
    return true
}

/** Deletes [before] characters before the device's cursor and [after] after it. */
internal suspend fun submitImeDeleteSurroundingText(scrcpy: Scrcpy, before: Int, after: Int) {
    repeat(before) { pressKey(scrcpy, KeyEvent.KEYCODE_DEL) }
    repeat(after) { pressKey(scrcpy, KeyEvent.KEYCODE_FORWARD_DEL) }
}

private suspend fun pressKey(scrcpy: Scrcpy, keycode: Int) {
    scrcpy.injectKeycode(KeyEvent.ACTION_DOWN, keycode)
    scrcpy.injectKeycode(KeyEvent.ACTION_UP, keycode)
}
