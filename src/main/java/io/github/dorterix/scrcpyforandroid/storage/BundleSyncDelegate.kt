/*
 * Keeps a local copy of a shared state flow in step with it and writes local edits back through
 * the save callback. Shared changes overwrite the local value. Local edits are saved after a quiet
 * period, and only if they differ from the shared value. Nothing syncs until start is called;
 * flush saves at once.
 */
package io.github.dorterix.scrcpyforandroid.storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 将一个共享的 [StateFlow] 绑定到自身的本地 [MutableStateFlow]。
 *
 * 两个后台协程负责同步和持久化：
 *  - [sharedFlow] 的变更 → 收集到本地 Flow。
 *  - 本地变更   → 经 [delayMs] 防抖后通过 [save] 写回。
 */
internal class BundleSyncDelegate<T>(
    private val sharedFlow: StateFlow<T>,
    private val save: suspend (T) -> Unit,
    private val scope: CoroutineScope,
    private val delayMs: Long = Settings.BUNDLE_SAVE_DELAY,
) {
    /**
     * Seeded from the shared value, so nothing is saved before the first local edit.
     */
    private val _value: MutableStateFlow<T> = MutableStateFlow(sharedFlow.value)
    val value: StateFlow<T> = _value.asStateFlow()

    /** 原子地应用一个变换函数到当前值。 */
    fun update(transform: T.() -> T) {
        // MutableStateFlow.update retries on contention, so the transform can run more than once
        // and should have no side effects.
        _value.update(transform)
    }

    /** 启动双向同步收集器。 */
    fun start() {
        scope.launch {
            sharedFlow.collectLatest { remote ->
                if (_value.value != remote) _value.value = remote
            }
        }
        scope.launch {
            // With delayMs 500, edits at 0 ms and 300 ms trigger one save, of the 300 ms value, at
            // about 800 ms.
            _value.debounce(delayMs).collectLatest { localSnapshot ->
                if (localSnapshot != sharedFlow.value) save(localSnapshot)
            }
        }
    }

    /** 立即保存尚未写回的本地值。 */
    suspend fun flush() {
        val snapshot = _value.value
        // Skips the write when the shared flow already holds this value.
        if (snapshot != sharedFlow.value) save(snapshot)
    }
}
