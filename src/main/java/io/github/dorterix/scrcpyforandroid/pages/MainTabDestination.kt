/*
 * Lists the app's main tabs, each with a title, a label and a rounded Material icon; in every
 * entry the Chinese title and label are the same text, reading device, files, terminal and
 * settings.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Terminal
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class MainTabDestination(
    val title: String,
    val label: String,
    val icon: ImageVector,
) {
    /**
     * Declaration order is the pager page order, because scrollToTab uses the ordinal as the page
     * index: Device is page 0 and Settings is page 3, so reordering entries moves the tabs.
     */
    Device(
        title = "设备",
        label = "设备",
        icon = Icons.Rounded.Devices,
    ),
    Files(
        title = "文件",
        label = "文件",
        icon = Icons.Rounded.Folder,
    ),
    Terminal(
        title = "终端",
        label = "终端",
        icon = Icons.Rounded.Terminal,
    ),
    Settings(
        title = "设置",
        label = "设置",
        icon = Icons.Rounded.Settings,
    ),
}
