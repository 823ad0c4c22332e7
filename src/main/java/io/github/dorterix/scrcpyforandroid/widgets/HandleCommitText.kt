/*
 * Delivers committed IME text to the handler as a String while holding imeInputMutex, so commits
 * run one at a time.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun handleCommitText(
    imeInputMutex: Mutex,
    handler: suspend (String) -> Unit,
    text: CharSequence,
) {
    imeInputMutex.withLock {
        handler(text.toString())
    }
}
