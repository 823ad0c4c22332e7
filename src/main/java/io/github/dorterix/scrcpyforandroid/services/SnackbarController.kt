package io.github.dorterix.scrcpyforandroid.services

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reading this without a provider throws; being static, replacing the value recomposes everything
 * below it.
 */
val LocalSnackbarController = staticCompositionLocalOf<SnackbarController> {
    error("No SnackbarController provided")
}
