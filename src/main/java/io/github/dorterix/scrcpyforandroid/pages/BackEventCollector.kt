/*
 * Collects back events and ignores each one, doing no work per event.
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object BackEventCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
