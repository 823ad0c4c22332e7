package io.github.dorterix.scrcpyforandroid.storage

import java.io.Serializable

/** The app-wide settings. */
class AppSettings : BundleStore<AppSettings.Bundle>("app_settings", { Bundle() }) {
    data class Bundle(
        val appLanguage: String = "",
        val themeBaseIndex: Int = 0,
        val monet: Boolean = false,
        val monetSeedIndex: Int = 0,
        val monetPaletteStyle: Int = 0,
        val monetColorSpec: Int = 0,
        val blur: Boolean = true,
        val passwordRequireAuth: Boolean = true,
        val virtualButtonsLayout: String = "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0,volume_mute:0,power:0,screenshot:0",
        val previewVirtualButtonShowText: Boolean = true,
        val fullscreenFloatingButtonSizeDp: Int = 48,
        val fullscreenFloatingButtonBackgroundAlphaPercent: Int = 60,
        val fullscreenFloatingButtonRingAlphaPercent: Int = 80,
        val fullscreenFloatingButtonXFraction: Float = 1f,
        val fullscreenFloatingButtonYFraction: Float = 0.5f,
        /** Fullscreen control shows the session's size, the frame rate and the touches. */
        val fullscreenDebugInfoEnabled: Boolean = false,
        val terminalFontSizeSp: Int = 12,
        val terminalFontPath: String = "",
        val terminalFontFilename: String = "",
        val fileManagerSortBy: String = "NAME",
        val fileManagerSortDescending: Boolean = false,
        val adbMdnsLanDiscovery: Boolean = true,
        val lastUpdateCheckAtMs: Long = 0L,
        /** Answers with the latest release as JSON ({"tag_name": ..., "prerelease": ...}); empty: none set. */
        val updateServiceUrl: String = "",
        /** Where the scrcpy server is pushed on the device; blank for the default path. */
        val serverRemotePath: String = "",
        /** A server file picked by the user (content URI) and its version; blank for the bundled one. */
        val customServerUri: String = "",
        val customServerVersion: String = "",
    ) : Serializable
}
