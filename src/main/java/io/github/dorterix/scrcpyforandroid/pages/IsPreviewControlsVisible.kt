/*
 * Returns true only when the preview is shown, the controls are expanded, and a session reports
 * positive width and height.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal fun isPreviewControlsVisible(
    showPreview: Boolean,
    controlsExpanded: Boolean,
    sessionInfo: Scrcpy.Session.SessionInfo?,
): Boolean = showPreview &&
    controlsExpanded &&
    sessionInfo != null &&
    sessionInfo.width > 0 &&
    sessionInfo.height > 0
