package io.github.dorterix.scrcpyforandroid.storage

object Settings {
    /** How long a screen waits after the last edit before it writes its bundle. */
    const val BUNDLE_SAVE_DELAY = 600L
}
