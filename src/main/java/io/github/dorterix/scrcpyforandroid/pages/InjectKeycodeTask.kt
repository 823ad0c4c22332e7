package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal class InjectKeycodeTask(
    private val scrcpy: Scrcpy,
    private val key: Int,
) {
    suspend operator fun invoke() {
        // Action 0 is key down, 1 is key up
        scrcpy.injectKeycode(0, key)
        // The up event must follow the down, or the key stays held on the device.
        scrcpy.injectKeycode(1, key)
    }
}
