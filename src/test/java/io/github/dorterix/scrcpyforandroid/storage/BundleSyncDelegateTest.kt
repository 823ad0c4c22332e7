package io.github.dorterix.scrcpyforandroid.storage

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class BundleSyncDelegateTest {
    @Test
    fun savesOnlyTheLastEditAfterTheDelay() = runTest {
        val shared = MutableStateFlow(0)
        val saved = mutableListOf<Int>()
        val delegate = BundleSyncDelegate(shared, { saved += it; shared.value = it }, backgroundScope, delayMs = 600)
        delegate.start()
        runCurrent()
        delegate.update { 1 }
        advanceTimeBy(300)
        delegate.update { this + 1 }
        advanceTimeBy(500)
        runCurrent()
        assertEquals(emptyList<Int>(), saved)
        advanceTimeBy(200)
        runCurrent()
        assertEquals(listOf(2), saved)
        // A change from the shared side is taken over and not written back.
        shared.value = 7
        advanceTimeBy(1000)
        runCurrent()
        assertEquals(7, delegate.value.value)
        assertEquals(listOf(2), saved)
    }
}
