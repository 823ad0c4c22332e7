/*
 * Maps two settings data classes to and from one private SharedPreferences file,
 * "scrcpy_app_prefs", with one key per field. The load functions supply a default for each missing
 * key, and for several string fields they also turn a blank stored value into that same default.
 * The save functions write every field through one editor and commit it with apply(). Both
 * settings groups share the file, so key names must stay distinct between the groups and identical
 * between each load and save pair. Pairing fields are never read back, and the preview card height
 * is kept at 120 or more on both load and save.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.Context

/**
 * The codec strings fall back to "opus" and "h264" whether the key is missing or holds a blank
 * value, so MainSettings never receives a blank codec. customServerUri is the only nullable field,
 * and a blank stored value loads as null.
 */
fun loadMainSettings(context: Context): MainSettings {
    // Every function here must use this same file name and mode. If one side differed, loads would
    // see only defaults.
    val prefs = context.getSharedPreferences("scrcpy_app_prefs", Context.MODE_PRIVATE)
    // The virtual button layout default string appears three times: for a missing key, a blank
    // value and a null result. Any change to it must be made in all three copies. The card height
    // is clamped, so a stored 80 loads as 120 and a stored 320 loads unchanged.
    return MainSettings(
        audioEnabled = prefs.getBoolean("audio_enabled", true),
        audioCodec = prefs.getString("audio_codec", "opus")?.ifBlank { "opus" } ?: "opus",
        videoCodec = prefs.getString("video_codec", "h264")?.ifBlank { "h264" } ?: "h264",
        themeBaseIndex = prefs.getInt("theme_base_index", 0),
        monetEnabled = prefs.getBoolean("monet", false),
        fullscreenDebugInfoEnabled = prefs.getBoolean("fullscreen_debug_info", false),
        showFullscreenVirtualButtons = prefs.getBoolean("show_fullscreen_virtual_buttons", true),
        showPreviewVirtualButtonText = prefs.getBoolean("preview_virtual_button_show_text", true),
        keepScreenOnWhenStreamingEnabled = prefs.getBoolean("keep_screen_on_when_streaming", false),
        devicePreviewCardHeightDp = prefs.getInt("device_preview_card_height_dp", 320).coerceAtLeast(120),
        virtualButtonsLayout = prefs.getString(
            "virtual_buttons_layout",
            "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0,volume_mute:0,power:0,screenshot:0"
        )?.ifBlank {
            "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0,volume_mute:0,power:0,screenshot:0"
        } ?: "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0,volume_mute:0,power:0,screenshot:0",
        customServerUri = prefs.getString("custom_server_uri", "")?.takeIf { it.isNotBlank() },
        serverRemotePath = prefs.getString("server_remote_path", "") ?: "",
        adbKeyName = prefs.getString("adb_key_name", "") ?: "",
        adbPairingAutoDiscoverOnDialogOpen = prefs.getBoolean("adb_pairing_auto_discover_on_dialog_open", true),
        adbAutoReconnectPairedDevice = prefs.getBoolean("adb_auto_reconnect_paired_device", true),
        adbMdnsLanDiscoveryEnabled = prefs.getBoolean("adb_mdns_lan_discovery", true),
    )
}

/**
 * Writes every MainSettings field in one edit. apply() updates the in-memory preferences at once
 * and writes to disk in the background without blocking the caller. A null customServerUri passed
 * to putString removes that key, so the next load yields null again. The height is clamped on save
 * as well, so the stored value is never below 120.
 */
fun saveMainSettings(context: Context, settings: MainSettings) {
    context.getSharedPreferences("scrcpy_app_prefs", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("audio_enabled", settings.audioEnabled)
        .putString("audio_codec", settings.audioCodec)
        .putString("video_codec", settings.videoCodec)
        .putInt("theme_base_index", settings.themeBaseIndex)
        .putBoolean("monet", settings.monetEnabled)
        .putBoolean("fullscreen_debug_info", settings.fullscreenDebugInfoEnabled)
        .putBoolean("show_fullscreen_virtual_buttons", settings.showFullscreenVirtualButtons)
        .putBoolean("preview_virtual_button_show_text", settings.showPreviewVirtualButtonText)
        .putBoolean("keep_screen_on_when_streaming", settings.keepScreenOnWhenStreamingEnabled)
        .putInt("device_preview_card_height_dp", settings.devicePreviewCardHeightDp.coerceAtLeast(120))
        .putString("virtual_buttons_layout", settings.virtualButtonsLayout)
        .putString("custom_server_uri", settings.customServerUri)
        .putString("server_remote_path", settings.serverRemotePath)
        .putString("adb_key_name", settings.adbKeyName)
        .putBoolean("adb_pairing_auto_discover_on_dialog_open", settings.adbPairingAutoDiscoverOnDialogOpen)
        .putBoolean("adb_auto_reconnect_paired_device", settings.adbAutoReconnectPairedDevice)
        .putBoolean("adb_mdns_lan_discovery", settings.adbMdnsLanDiscoveryEnabled)
        .apply()
}

/**
 * The pairing host, port and code always start empty, whatever the file holds. Most string fields
 * default to empty, while the video and audio source presets fall back to "display" and "output"
 * when their stored value is missing or blank.
 */
fun loadDevicePageSettings(context: Context): DevicePageSettings {
    val prefs = context.getSharedPreferences("scrcpy_app_prefs", Context.MODE_PRIVATE)
    // Read first because the audio bit rate text field falls back to it. For example, a stored
    // kbps of 96 with a blank stored input gives an input of "96". If the input key is missing,
    // however, its own default "128" is used no matter what the kbps value is.
    val savedAudioBitRateKbps = prefs.getInt("audio_bit_rate_kbps", 128)
    // The numeric bit rates and their text inputs are stored under separate keys and loaded
    // separately. Nothing here checks that, for example, videoBitRateMbps matches
    // videoBitRateInput.
    return DevicePageSettings(
        quickConnectInput = prefs.getString("quick_connect_input", "") ?: "",
        pairHost = "",
        pairPort = "",
        pairCode = "",
        audioBitRateKbps = savedAudioBitRateKbps,
        audioBitRateInput = prefs.getString("audio_bit_rate_input", "128")
            ?.ifBlank { savedAudioBitRateKbps.toString() }
            ?: savedAudioBitRateKbps.toString(),
        videoBitRateMbps = prefs.getFloat("video_bit_rate_mbps", 8f),
        videoBitRateInput = prefs.getString("video_bit_rate_input", "8.0")?.ifBlank { "8.0" } ?: "8.0",
        turnScreenOff = prefs.getBoolean("turn_screen_off", false),
        noControl = prefs.getBoolean("no_control", false),
        noVideo = prefs.getBoolean("no_video", false),
        videoSourcePreset = prefs.getString("video_source_preset", "display").orEmpty().ifBlank { "display" },
        displayIdInput = prefs.getString("display_id", "") ?: "",
        cameraIdInput = prefs.getString("camera_id", "") ?: "",
        cameraFacingPreset = prefs.getString("camera_facing_preset", "") ?: "",
        cameraSizePreset = prefs.getString("camera_size_preset", "") ?: "",
        cameraSizeCustom = prefs.getString("camera_size_custom", "") ?: "",
        cameraAr = prefs.getString("camera_ar", "") ?: "",
        cameraFps = prefs.getString("camera_fps", "") ?: "",
        cameraHighSpeed = prefs.getBoolean("camera_high_speed", false),
        audioSourcePreset = prefs.getString("audio_source_preset", "output").orEmpty().ifBlank { "output" },
        audioSourceCustom = prefs.getString("audio_source_custom", "") ?: "",
        audioDup = prefs.getBoolean("audio_dup", false),
        noAudioPlayback = prefs.getBoolean("no_audio_playback", false),
        requireAudio = prefs.getBoolean("require_audio", false),
        maxSizeInput = prefs.getString("max_size_input", "") ?: "",
        maxFpsInput = prefs.getString("max_fps_input", "") ?: "",
        videoEncoder = prefs.getString("video_encoder", "") ?: "",
        videoCodecOptions = prefs.getString("video_codec_options", "") ?: "",
        audioEncoder = prefs.getString("audio_encoder", "") ?: "",
        audioCodecOptions = prefs.getString("audio_codec_options", "") ?: "",
        newDisplayWidth = prefs.getString("new_display_width", "") ?: "",
        newDisplayHeight = prefs.getString("new_display_height", "") ?: "",
        newDisplayDpi = prefs.getString("new_display_dpi", "") ?: "",
        cropWidth = prefs.getString("crop_width", "") ?: "",
        cropHeight = prefs.getString("crop_height", "") ?: "",
        cropX = prefs.getString("crop_x", "") ?: "",
        cropY = prefs.getString("crop_y", "") ?: "",
    )
}

fun saveDevicePageSettings(context: Context, settings: DevicePageSettings) {
    // The removals and puts share one editor and one apply(), so they take effect together. Each
    // field goes back under the exact key that loadDevicePageSettings reads, and the numeric bit
    // rates and their text inputs are written independently.
    context.getSharedPreferences("scrcpy_app_prefs", Context.MODE_PRIVATE)
        .edit()
        // Pairing fields are never persisted; drop any stored pairing keys.
        .remove("pair_host")
        .remove("pair_port")
        .remove("pair_code")
        .putString("quick_connect_input", settings.quickConnectInput)
        .putInt("audio_bit_rate_kbps", settings.audioBitRateKbps)
        .putString("audio_bit_rate_input", settings.audioBitRateInput)
        .putFloat("video_bit_rate_mbps", settings.videoBitRateMbps)
        .putString("video_bit_rate_input", settings.videoBitRateInput)
        .putBoolean("turn_screen_off", settings.turnScreenOff)
        .putBoolean("no_control", settings.noControl)
        .putBoolean("no_video", settings.noVideo)
        .putString("video_source_preset", settings.videoSourcePreset)
        .putString("display_id", settings.displayIdInput)
        .putString("camera_id", settings.cameraIdInput)
        .putString("camera_facing_preset", settings.cameraFacingPreset)
        .putString("camera_size_preset", settings.cameraSizePreset)
        .putString("camera_size_custom", settings.cameraSizeCustom)
        .putString("camera_ar", settings.cameraAr)
        .putString("camera_fps", settings.cameraFps)
        .putBoolean("camera_high_speed", settings.cameraHighSpeed)
        .putString("audio_source_preset", settings.audioSourcePreset)
        .putString("audio_source_custom", settings.audioSourceCustom)
        .putBoolean("audio_dup", settings.audioDup)
        .putBoolean("no_audio_playback", settings.noAudioPlayback)
        .putBoolean("require_audio", settings.requireAudio)
        .putString("max_size_input", settings.maxSizeInput)
        .putString("max_fps_input", settings.maxFpsInput)
        .putString("video_encoder", settings.videoEncoder)
        .putString("video_codec_options", settings.videoCodecOptions)
        .putString("audio_encoder", settings.audioEncoder)
        .putString("audio_codec_options", settings.audioCodecOptions)
        .putString("new_display_width", settings.newDisplayWidth)
        .putString("new_display_height", settings.newDisplayHeight)
        .putString("new_display_dpi", settings.newDisplayDpi)
        .putString("crop_width", settings.cropWidth)
        .putString("crop_height", settings.cropHeight)
        .putString("crop_x", settings.cropX)
        .putString("crop_y", settings.cropY)
        .apply()
}
