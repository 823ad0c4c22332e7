/*
 * Forwards false only for a path exactly equal to "/", and true for every other path.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.flow.FlowCollector

class NotRootCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        downstream.emit(value != "/")
    }
}
