/*
 * Shows an endless miuix progress spinner, passing the caller's modifier straight through to it.
 */
package io.github.dorterix.scrcpyforandroid.scaffolds

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.yukonga.miuix.kmp.basic.InfiniteProgressIndicator

@Composable
internal fun OverlaySpinnerProgress(mod: Modifier) =
    InfiniteProgressIndicator(mod)
