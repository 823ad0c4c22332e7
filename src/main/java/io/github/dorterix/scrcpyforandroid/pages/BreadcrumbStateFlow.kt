/*
 * Wraps a path flow so that collectors receive BreadcrumbState values instead of raw paths.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BreadcrumbStateFlow(
    private val source: Flow<String>,
    private val model: FileManagerViewModel,
) : Flow<FileManagerViewModel.BreadcrumbState> {
    override suspend fun collect(collector: FlowCollector<FileManagerViewModel.BreadcrumbState>) {
        // Each collect call collects source anew, with a fresh adapter per collector.
        source.collect(BreadcrumbStateCollector(collector, model))
    }
}
