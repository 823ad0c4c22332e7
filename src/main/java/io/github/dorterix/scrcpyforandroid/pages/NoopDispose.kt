/*
 * Gives a DisposableEffect a result whose dispose does nothing at all.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult

private class NoopDispose() : DisposableEffectResult {
    override fun dispose() = Unit
}
