package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets ordinal, which scrollToTab uses as the pager page index; reordering
 * entries moves pages.
 */
private enum class MainTabDestination(
    val title: String,
    val label: String,
    val icon: ImageVector,
) {
    Device(
        title = "设备",
        label = "设备",
        icon = Icons.Rounded.Devices,
    ),
    Settings(
        title = "设置",
        label = "设置",
        icon = Icons.Rounded.Settings,
    ),
}
