/*
 * Forwards IME key events, committed text and surrounding-text deletions to optional suspend
 * handlers, each run on a coroutine launched in taskScope. Every handler runs inside the shared
 * imeInputMutex, so no two of them run at the same time. A null handler makes its method return
 * false. Otherwise the method returns true at once, before the handler has run, and the handler's
 * own Boolean result is never seen by the caller.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ImeInputCallbacks(
    private val onImeKeyEvent: (suspend (KeyEvent) -> Boolean)?,
    private val taskScope: CoroutineScope,
    private val imeInputMutex: Mutex,
    private val onImeCommitText: (suspend (String) -> Unit)?,
    private val onImeDeleteSurroundingText: (suspend (Int, Int) -> Unit)?,
) : ScrcpyInputSurfaceView.InputCallbacks {
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        val keyHandler = onImeKeyEvent ?: return false
        taskScope.launch {
            imeInputMutex.withLock {
                // The Boolean from keyHandler is dropped here, because true was already returned
                // to the caller.
                keyHandler(event)
            }
        }
        return true
    }

    override fun handleCommitText(text: CharSequence): Boolean {
        val commitHandler = onImeCommitText ?: return false
        taskScope.launch {
            imeInputMutex.withLock {
                commitHandler(text.toString())
            }
        }
        return true
    }

    override fun handleDeleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        val deleteHandler = onImeDeleteSurroundingText ?: return false
        taskScope.launch {
            imeInputMutex.withLock {
                deleteHandler(beforeLength, afterLength)
            }
        }
        return true
    }
}
