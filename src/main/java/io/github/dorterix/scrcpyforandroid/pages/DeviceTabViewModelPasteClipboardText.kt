/*
 * Sends text through scrcpy, as injected text when legacy, otherwise as the device clipboard.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal suspend fun DeviceTabViewModel.pasteClipboardText(
    legacy: Boolean,
    text: String,
) {
    if (legacy) {
        scrcpy.injectText(text)
    } else {
        scrcpy.setClipboard(text, true)
    }
}
