package io.github.dorterix.scrcpyforandroid.services

import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineScope
import top.yukonga.miuix.kmp.basic.SnackbarHostState

/**
 * Reading this without a provider throws; being static, replacing the value recomposes everything
 * below it.
 */
val LocalSnackbarController = staticCompositionLocalOf<SnackbarController> {
    error("No SnackbarController provided")
}

/** The snackbar host of one screen, with the scope its snackbars run in. */
class SnackbarController(
    val scope: CoroutineScope,
    val hostState: SnackbarHostState,
)
