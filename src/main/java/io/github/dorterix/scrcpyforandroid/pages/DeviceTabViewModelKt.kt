/*
 * Timing values for ADB keepalive, health checks, TCP probing, auto-reconnect discovery and retry,
 * and connecting; all are milliseconds, and only the TCP probe timeout is an Int.
 */
package io.github.dorterix.scrcpyforandroid.pages

private const val TAG = "DeviceTabViewModel"
internal const val ADB_KEEPALIVE_INTERVAL_MS = 3000L
internal const val ADB_KEEPALIVE_TIMEOUT_MS = 1500L
internal const val ADB_HEALTH_CHECK_INTERVAL_MS = 3000L
internal const val ADB_TCP_PROBE_TIMEOUT_MS = 500
internal const val ADB_AUTO_RECONNECT_DISCOVER_TIMEOUT_MS = 2000L
internal const val ADB_AUTO_RECONNECT_RETRY_INTERVAL_MS = 2000L
internal const val ADB_CONNECT_TIMEOUT_MS = 12000L
