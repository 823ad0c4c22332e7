package io.github.dorterix.scrcpyforandroid.storage

import io.github.dorterix.scrcpyforandroid.R
import java.io.Serializable

/** The global scrcpy options; named profiles keep their own bundles in ScrcpyProfiles. */
class ScrcpyOptions : BundleStore<ScrcpyOptions.Bundle>("scrcpy_options", { defaultBundle() }) {
    data class Bundle(
        val video: Boolean = true,
        val videoPlayback: Boolean = true,
        val recordFilename: String = "",
        val audio: Boolean = true,
        val control: Boolean = true,
        val videoCodec: String = "h264",
        val audioCodec: String = "opus",
        val videoBitRate: Int = 8_000_000,
        /** "display" or "camera", as the server's video sources. */
        val videoSource: String = "display",
        /** An encoder of the device, by name; blank lets the server choose. */
        val videoEncoder: String = "",
        val audioEncoder: String = "",
        /** A camera of the device, by id; blank lets the server choose, as for [cameraSize] ("WIDTHxHEIGHT"). */
        val cameraId: String = "",
        val cameraSize: String = "",
        val turnScreenOff: Boolean = false,
        val maxSize: Int = 0,
        /** -1 leaves the display to the server (the main one). */
        val displayId: Int = -1,
        /** "mixed", "prefer_text" or "raw_key_events", as the server's key inject modes. */
        val keyInjectMode: String = "mixed",
        val forwardKeyRepeat: Boolean = true,
        /** Paste injects the text instead of setting the device clipboard. */
        val legacyPaste: Boolean = false,
        /** A display the server creates, as [NewDisplay] text ("WIDTHxHEIGHT/DPI"); blank mirrors an existing one. */
        val newDisplay: String = "",
        /** The part of the display to mirror, as [Crop] text ("WIDTH:HEIGHT:X:Y"); blank for all of it. */
        val crop: String = "",
    ) : Serializable

    data class NewDisplay internal constructor(
        val width: Int? = null,
        val height: Int? = null,
        val dpi: Int? = null,
    ) {
        companion object {
            /**
             * Non-numeric, zero or negative text becomes null for that field instead of failing.
             */
            fun parseFrom(
                width: String,
                height: String,
                dpi: String,
            ) = NewDisplay(
                width.toIntOrNull()?.takeIf { it > 0 },
                height.toIntOrNull()?.takeIf { it > 0 },
                dpi.toIntOrNull()?.takeIf { it > 0 },
            )

            // Parses "WIDTHxHEIGHT/DPI"; either part may be omitted.
            fun parseFrom(input: String): NewDisplay {
                val str = input.trim()
                if (str.isEmpty()) return NewDisplay()
                val size: String
                val dpiStr: String
                // Only the first '/' splits size from DPI, so "1920x1080/420" gives 1920, 1080 and
                // 420, and "/320" sets only the DPI.
                val dpiSeparatorIndex = str.indexOf('/')
                if (dpiSeparatorIndex >= 0) {
                    size = str.substring(0, dpiSeparatorIndex)
                    dpiStr = str.substring(dpiSeparatorIndex + 1)
                } else {
                    size = str
                    dpiStr = ""
                }
                val xIndex = size.indexOf('x')
                val widthStr: String
                val heightStr: String
                // Without an 'x', width and height both stay null. Text after a second 'x' fails
                // to parse and nulls the height.
                if (xIndex >= 0) {
                    widthStr = size.substring(0, xIndex)
                    heightStr = size.substring(xIndex + 1)
                } else {
                    widthStr = ""
                    heightStr = ""
                }
                return parseFrom(widthStr, heightStr, dpiStr)
            }
        }

        override fun toString(): String {
            val sb = StringBuilder()
            // The size is written only when both sides are positive, so the output parses back to
            // the same values.
            if (width != null && width > 0 && height != null && height > 0) {
                sb.append("${width}x${height}")
            }
            if (dpi != null && dpi > 0) {
                sb.append("/${dpi}")
            }
            return sb.toString()
        }
    }

    data class Crop internal constructor(
        val width: Int? = null,
        val height: Int? = null,
        val x: Int? = null,
        val y: Int? = null,
    ) {
        companion object {
            fun parseFrom(
                width: String,
                height: String,
                x: String,
                y: String,
            ) = Crop(
                width.toIntOrNull()?.takeIf { it > 0 },
                height.toIntOrNull()?.takeIf { it > 0 },
                x.toIntOrNull()?.takeIf { it >= 0 },
                y.toIntOrNull()?.takeIf { it >= 0 },
            )

            fun parseFrom(input: String): Crop {
                // With limit 4, extra colons stay in the fourth part, which then fails to parse
                // and nulls y.
                val parts = input.split(':', limit = 4)
                // Fewer than four fields gives an all-null crop.
                if (parts.size < 4) return Crop()
                return parseFrom(
                    width = parts[0],
                    height = parts[1],
                    x = parts[2],
                    y = parts[3],
                )
            }
        }

        override fun toString(): String {
            val sb = StringBuilder()
            // Writes nothing unless the size is positive and the offset is set (the origin counts).
            if (width != null && width > 0 && height != null && height > 0 && x != null && x >= 0 && y != null && y >= 0) {
                sb.append("${width}:${height}:${x}:${y}")
            }
            return sb.toString()
        }
    }

    companion object {
        /** The name shown for the global options, which are no stored profile. */
        val GLOBAL_PROFILE_NAME_RES_ID = R.string.text_global

        fun defaultBundle() = Bundle()
    }
}
