/*
 * Holds the default ADB TCP port, 5555, as a constant.
 */
package io.github.dorterix.scrcpyforandroid.constants

object Defaults {
    const val ADB_PORT = 5555
}
