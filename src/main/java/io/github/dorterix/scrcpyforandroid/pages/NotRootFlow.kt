/*
 * Exposes a path flow as a flow of not-root flags; each collect runs source once through a new
 * NotRootCollector.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotRootFlow(
    private val source: Flow<String>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotRootCollector(collector))
    }
}
