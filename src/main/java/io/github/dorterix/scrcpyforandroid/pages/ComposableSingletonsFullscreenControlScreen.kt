package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable

import io.github.dorterix.scrcpyforandroid.password.PasswordPickerPopupContent

val fullscreenPasswordPickerContent: @Composable (onDismissRequest: () -> Unit) -> Unit = {
    PasswordPickerPopupContent(it)
}

/**
 * The floating ball's password picker (fullscreenPasswordPickerContent is the bar's). The dismiss
 * callback is passed through unchanged.
 */
val floatingBallPasswordPickerContent: @Composable (onDismissRequest: () -> Unit) -> Unit = {
    PasswordPickerPopupContent(it)
}
