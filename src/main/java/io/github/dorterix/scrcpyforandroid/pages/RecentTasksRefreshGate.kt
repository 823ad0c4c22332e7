package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget

// address 不参与判断，只让地址变化时重新发出结果
internal fun recentTasksRefreshAllowed(
    activityStarted: Boolean,
    address: ConnectionTarget?,
    shortcutsReady: Boolean,
): Boolean = activityStarted && shortcutsReady
