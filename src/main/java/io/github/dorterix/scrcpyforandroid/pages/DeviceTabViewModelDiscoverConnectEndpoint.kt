package io.github.dorterix.scrcpyforandroid.pages

/**
 * Reads the LAN discovery setting at each call, so a changed setting applies to the next
 * discovery.
 */
internal suspend fun DeviceTabViewModel.discoverConnectEndpoint(): Pair<String, Int> =
    adbCoordinator.discoverConnectService(
        2_000L,
        _asBundle.value.adbMdnsLanDiscovery,
    )
