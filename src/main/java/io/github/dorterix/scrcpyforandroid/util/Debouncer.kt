package io.github.dorterix.scrcpyforandroid.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Runs only the last of the actions submitted within [delayMs] of each other. */
class Debouncer(
    private val scope: CoroutineScope,
    private val delayMs: Long,
) {
    private var job: Job? = null

    fun submit(action: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(delayMs)
            action()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
