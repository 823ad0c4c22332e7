/*
 * Supplies the About destination's content and ignores its RootScreen.About argument.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable

val mainAboutScreenContent: @Composable (RootScreen.About) -> Unit = {
    AboutScreen()
}
