/*
 * Asks the ADB coordinator for a connect host and port, using the reconnect timeout and the
 * LAN-discovery setting.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal suspend fun DeviceTabViewModel.discoverConnectEndpoint(): Pair<String, Int> =
    adbCoordinator.discoverConnectService(
        ADB_AUTO_RECONNECT_DISCOVER_TIMEOUT_MS,
        _asBundle.value.adbMdnsLanDiscovery,
    )
