/*
 * Maps each settings bundle from the source flow to its file manager sort-descending flag,
 * emitting once per upstream bundle with no deduplication.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SortDescendingFlow(
    private val source: Flow<AppSettings.Bundle>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { bundle ->
            collector.emit(bundle.fileManagerSortDescending)
        }
    }
}
