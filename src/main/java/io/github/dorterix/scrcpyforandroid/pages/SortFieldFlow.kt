/*
 * Turns each settings bundle into a file manager sort field by parsing the stored name, emitting
 * once per upstream bundle.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SortFieldFlow(
    private val source: Flow<AppSettings.Bundle>,
    private val model: FileManagerViewModel
) : Flow<FileManagerSortField> {
    override suspend fun collect(collector: FlowCollector<FileManagerSortField>) {
        // valueOf throws for a string that matches no enum constant; runCatching turns that into
        // NAME, so an unknown stored value falls back instead of failing the collector.
        source.collect { bundle ->
            collector.emit(
                bundle.fileManagerSortBy.let { value ->
                    runCatching { FileManagerSortField.valueOf(value) }
                        .getOrDefault(FileManagerSortField.NAME)
                }
            )
        }
    }
}
