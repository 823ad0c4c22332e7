/*
 * Holds the app's main settings as an immutable value with a default for every field, so an empty
 * constructor or copy() always gives a complete configuration.
 */
package io.github.dorterix.scrcpyforandroid.services

data class MainSettings(
    val audioEnabled: Boolean = true,
    val audioCodec: String = "opus",
    val videoCodec: String = "h264",
    val themeBaseIndex: Int = 0,
    val monetEnabled: Boolean = false,
    val fullscreenDebugInfoEnabled: Boolean = false,
    val showFullscreenVirtualButtons: Boolean = true,
    val showPreviewVirtualButtonText: Boolean = true,
    val keepScreenOnWhenStreamingEnabled: Boolean = false,
    val devicePreviewCardHeightDp: Int = 320,
    val virtualButtonsLayout: String = "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0,volume_mute:0,power:0,screenshot:0",
    val customServerUri: String? = "",
    val serverRemotePath: String = "",
    val adbKeyName: String = "",
    val adbPairingAutoDiscoverOnDialogOpen: Boolean = true,
    val adbAutoReconnectPairedDevice: Boolean = true,
    val adbMdnsLanDiscoveryEnabled: Boolean = true,
)
