/*
 * Holds whether the two-pane side action is shown and whether config sits on the left. When run,
 * it passes both flags to the callback.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class TwoPaneSideActionChangeEffect(
    private val onTwoPaneSideActionChanged: (Boolean, Boolean) -> Unit,
    private val showTwoPaneSideAction: Boolean,
    private val configOnLeft: Boolean,
) {
    fun run() {
        onTwoPaneSideActionChanged(showTwoPaneSideAction, configOnLeft)
    }
}
