/*
 * Lists the virtual buttons a session can show. Each has the id written into the stored layout
 * string, a rounded Material icon, a string resource for its title and an optional Android
 * keycode. VirtualButtonActions matches layout text against these ids and appends any button the
 * text lacks in the order declared here. That makes this order decide where unlisted buttons land
 * in the more menu.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.VolumeDown
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.CropSquare
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Keyboard
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Password
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Screenshot
import androidx.compose.ui.graphics.vector.ImageVector
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.constants.UiAndroidKeycodes

/**
 * A virtual button. [id] is its name in the stored layout; [keycode] is the key it sends, null for
 * the buttons that open something instead.
 */
enum class VirtualButtonAction(
    val id: String,
    val icon: ImageVector,
    @StringRes val titleResId: Int,
    val keycode: Int?,
) {
    /**
     * parseStoredLayout marks MORE as shown outside, whatever flag the stored layout gives it.
     */
    MORE("more", Icons.Rounded.MoreHoriz, R.string.vb_more, null),
    /**
     * Ids must stay unique and unchanged: a stored layout whose id no longer matches drops that
     * entry, and the button comes back at the end, inside the more menu.
     */
    APP_SWITCH("app_switch", Icons.Rounded.CropSquare, R.string.vb_app_switch, UiAndroidKeycodes.APP_SWITCH),
    HOME("home", Icons.Rounded.Home, R.string.vb_home, UiAndroidKeycodes.HOME),
    BACK("back", Icons.AutoMirrored.Rounded.ArrowBack, R.string.vb_back, UiAndroidKeycodes.BACK),
    MENU("menu", Icons.Rounded.Menu, R.string.vb_menu, UiAndroidKeycodes.MENU),
    NOTIFICATION("notification", Icons.Rounded.Notifications, R.string.vb_notifications, UiAndroidKeycodes.NOTIFICATION),
    VOLUME_UP("volume_up", Icons.AutoMirrored.Rounded.VolumeUp, R.string.vb_volume_up, UiAndroidKeycodes.VOLUME_UP),
    VOLUME_DOWN("volume_down", Icons.AutoMirrored.Rounded.VolumeDown, R.string.vb_volume_down, UiAndroidKeycodes.VOLUME_DOWN),
    VOLUME_MUTE("volume_mute", Icons.AutoMirrored.Rounded.VolumeOff, R.string.vb_volume_mute, UiAndroidKeycodes.VOLUME_MUTE),
    /**
     * Titled as lock screen, it sends the power key.
     */
    POWER("power", Icons.Rounded.PowerSettingsNew, R.string.vb_lock_screen, UiAndroidKeycodes.POWER),
    /**
     * The screenshot button sends the SYSRQ keycode.
     */
    SCREENSHOT("screenshot", Icons.Rounded.Screenshot, R.string.vb_screenshot, UiAndroidKeycodes.SYSRQ),
    /**
     * This and the four buttons below are absent from the default layout in AppSettings. Parsing
     * that default therefore appends them in this order, all inside the more menu.
     */
    RECENT_TASKS("recent_tasks", Icons.Rounded.History, R.string.vb_recent_tasks, null),
    ALL_APPS("all_apps", Icons.Rounded.Apps, R.string.vb_all_apps, null),
    TOGGLE_IME("toggle_ime", Icons.Rounded.Keyboard, R.string.vb_toggle_ime, null),
    PASTE_CLIPBOARD("paste_clipboard", Icons.Rounded.ContentPaste, R.string.vb_paste_clipboard, null),
    PASSWORD_INPUT("password_input", Icons.Rounded.Password, R.string.vb_fill_password, null),
}
