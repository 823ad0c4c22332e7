/*
 * Opens fullscreen control on each emitted value. It hands the view model, the compat callback and
 * the context to the top-level openFullscreenControl function.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector

internal class OpenFullscreenControlCollector(
    private val viewModel: DeviceTabViewModel,
    private val onOpenFullscreenCompat: () -> Unit,
    private val context: Context,
) : FlowCollector<Unit> {
    /**
     * The Unit value carries no data, so each emission works only as a signal.
     */
    override suspend fun emit(value: Unit) {
        openFullscreenControl(
            viewModel = viewModel,
            onOpenFullscreenCompat = onOpenFullscreenCompat,
            context = context
        )
    }
}
