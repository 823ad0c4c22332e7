/*
 * Groups standard Android KeyEvent keycode numbers for back, home, app switch, power, menu,
 * volume, SysRq and notification keys.
 */
package io.github.dorterix.scrcpyforandroid.constants

object UiAndroidKeycodes {
    const val BACK = 4
    const val HOME = 3
    const val APP_SWITCH = 187
    const val POWER = 26
    const val MENU = 82
    const val VOLUME_DOWN = 25
    const val VOLUME_UP = 24
    const val VOLUME_MUTE = 164
    const val SYSRQ = 120
    const val NOTIFICATION = 83
}
