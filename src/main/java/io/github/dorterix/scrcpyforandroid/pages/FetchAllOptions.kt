/*
 * Fetches scrcpy options on the IO dispatcher and reports the start, success or failure through
 * snackbars.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchAllOptions(scrcpy: Scrcpy) {
    AppRuntime.snackbar(R.string.text_fetching)
    try {
        withContext(Dispatchers.IO) {
            scrcpy.fetchOptions()
        }
        AppRuntime.snackbar(R.string.text_fetch_success)
    } catch (e: Exception) {
        AppRuntime.snackbar(
            R.string.text_fetch_failed,
            e.message.orEmpty(),
        )
    }
}
