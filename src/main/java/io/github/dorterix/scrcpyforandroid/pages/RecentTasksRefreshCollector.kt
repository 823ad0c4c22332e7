/*
 * Loads recent tasks on Dispatchers.IO each time true is emitted, ignoring false; emit suspends
 * until loading finishes.
 */
package io.github.dorterix.scrcpyforandroid.pages

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// 允许刷新时在 IO 线程加载最近任务
internal class RecentTasksRefreshCollector(
    private val viewModel: DeviceTabViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) return

        withContext(Dispatchers.IO) { viewModel.loadRecentTasks() }
    }
}
