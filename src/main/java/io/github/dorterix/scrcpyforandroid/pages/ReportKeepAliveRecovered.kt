/*
 * After keep-alive recovers, logs the host and port as a probe success and shows a snackbar saying
 * auto-reconnect succeeded.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger

internal fun reportKeepAliveRecovered(host: String, port: Int) {
    EventLogger.logEvent(R.string.vm_quick_probe_success, host, port)
    AppRuntime.snackbar(R.string.vm_auto_reconnect_succeeded)
}
