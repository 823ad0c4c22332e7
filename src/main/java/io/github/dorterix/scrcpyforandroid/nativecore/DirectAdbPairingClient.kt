package io.github.dorterix.scrcpyforandroid.nativecore

private const val TAG = "DirectAdbPairing"
private const val CURRENT_KEY_HEADER_VERSION: Byte = 1
/**
 * Equal bounds leave version 1 as the only supported value.
 */
private const val MIN_SUPPORTED_KEY_HEADER_VERSION: Byte = 1
private const val MAX_SUPPORTED_KEY_HEADER_VERSION: Byte = 1
private const val PAIRING_PACKET_HEADER_SIZE = 6
private const val MAX_PEER_INFO_SIZE = 8 * 1024
private const val MAX_PAYLOAD_SIZE = 16 * 1024
private const val EXPORTED_KEY_SIZE = 64
/**
 * The trailing NUL is part of the label, making it ten bytes.
 */
private const val EXPORTED_KEY_LABEL = "adb-label\u0000"
