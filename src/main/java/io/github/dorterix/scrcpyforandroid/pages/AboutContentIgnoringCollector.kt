/*
 * Collects Int flow emissions and discards every value without doing anything.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.flow.FlowCollector

private object AboutContentIgnoringCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) = Unit
}
