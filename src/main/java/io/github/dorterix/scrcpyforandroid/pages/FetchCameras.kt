/*
 * Asks the scrcpy listings for cameras while snackbars report progress, then success, or failure
 * with the exception's message.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchCameras(
    scrcpy: Scrcpy,
) {
    AppRuntime.snackbar(R.string.text_fetching)
    try {
        // Switches to the IO dispatcher for the lookup; the coroutine resumes on the caller's
        // context afterwards.
        withContext(Dispatchers.IO) {
            listCameras(scrcpy)
        }
        AppRuntime.snackbar(R.string.text_fetch_success)
    } catch (e: Exception) {
        AppRuntime.snackbar(
            R.string.text_fetch_failed,
            e.message ?: "",
        )
    }
}
