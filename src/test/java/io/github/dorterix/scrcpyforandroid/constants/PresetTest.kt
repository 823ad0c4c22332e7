package io.github.dorterix.scrcpyforandroid.constants

import org.junit.Assert.assertEquals
import org.junit.Test

class PresetTest {
    @Test
    fun indexOfOrNearestPicksExactThenClosestThenZero() {
        val preset = Preset(listOf(1, 2, 4, 8))
        assertEquals(2, preset.indexOfOrNearest(4))
        // 3 is as far from 2 as from 4: the first wins.
        assertEquals(1, preset.indexOfOrNearest(3))
        assertEquals(3, preset.indexOfOrNearest(100))
        assertEquals(0, Preset(emptyList<Int>()).indexOfOrNearest(5))
        assertEquals(0, Preset(listOf("b", "c")).indexOfOrNearest("a"))
    }
}
