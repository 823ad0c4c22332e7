/*
 * Maps each incoming path to one BreadcrumbState for the downstream collector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.flow.FlowCollector

class BreadcrumbStateCollector(
    private val downstream: FlowCollector<FileManagerViewModel.BreadcrumbState>,
    private val model: FileManagerViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Crumbs come from the model's longest historical prefix; the index is the current path's
        // own last stack position.
        downstream.emit(
            FileManagerViewModel.BreadcrumbState(
                buildPathStack(model.longestHistoricalPrefix(value)),
                buildPathStack(value).lastIndex,
            ),
        )
    }
}
