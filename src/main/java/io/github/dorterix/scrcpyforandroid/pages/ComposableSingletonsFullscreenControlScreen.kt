package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.Composable

import io.github.dorterix.scrcpyforandroid.password.PasswordPickerPopupContent

val fullscreenPasswordPickerContent: @Composable (onDismissRequest: () -> Unit) -> Unit = {
    PasswordPickerPopupContent(it)
}

/**
 * Identical to fullscreenPasswordPickerContent. The dismiss callback is passed through unchanged.
 */
val fullscreenPasswordPickerContentSecondary: @Composable (onDismissRequest: () -> Unit) -> Unit = {
    PasswordPickerPopupContent(it)
}
