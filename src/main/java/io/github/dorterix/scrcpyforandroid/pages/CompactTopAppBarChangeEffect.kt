/*
 * Holds a compact top app bar flag and passes it to the given callback when run.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal class CompactTopAppBarChangeEffect(
    private val onCompactTopAppBarChanged: (Boolean) -> Unit,
    private val compactTopAppBar: Boolean,
) {
    fun run() {
        onCompactTopAppBarChanged(compactTopAppBar)
    }
}
