package io.github.dorterix.scrcpyforandroid.storage

import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.StateFlow

/**
 * 同步 Bundle
 *
 * 可以简单理解为 `remember` + `StateFlow`
 *
 * @param sharedFlow 共享的 StateFlow
 * @param save 用于保存更改的挂起函数，在 Settings.BUNDLE_SAVE_DELAY 时间后触发
 * @return 本地副本
 */
@Composable
fun <T> rememberBundleState(
    sharedFlow: StateFlow<T>,
    save: suspend (T) -> Unit,
): MutableState<T> {
    val sharedLatest by sharedFlow.collectAsState()
    // Read after the delay, so the comparison uses the shared value at that time.
    val sharedLatestState by rememberUpdatedState(sharedLatest)
    // 在本地创建一个副本，
    // 当 sharedFlow.value 变化时重建本地副本，
    // 本地副本仅在 UI 中使用，每次改动延迟后或离开 UI 时触发保存
    val local = rememberSaveable(sharedLatest) { mutableStateOf(sharedLatest) }
    // The dispose block is captured once, so it reads the current copy through this.
    val localLatest by rememberUpdatedState(local.value)
    // 离开 UI 时取消
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    // 仅当本地副本与原始值不同时才更新本地副本
    LaunchedEffect(sharedLatest) {
        if (local.value != sharedLatest) {
            local.value = sharedLatest
        }
    }

    // 延迟保存
    LaunchedEffect(local.value) {
        // Each change to local.value restarts this effect and cancels the pending delay, so only
        // the last edit within BUNDLE_SAVE_DELAY gets saved.
        delay(Settings.BUNDLE_SAVE_DELAY)
        if (local.value != sharedLatestState) { // 只有和原始值不同才 IO
            save(local.value)
        }
    }

    // 在 Composable 被销毁时保存并取消
    DisposableEffect(Unit) {
        onDispose {
            // Blocks the disposing thread until the save finishes, so the final edit is written
            // before leaving.
            runBlocking(Dispatchers.IO) {
                // 同样的，只有和原始值不同才保存
                // (the value the copy came from, so a newer stored value is not undone by a stale copy)
                if (localLatest != sharedLatestState) {
                    save(localLatest)
                }
            }
            scope.cancel()
        }
    }

    return local
}
