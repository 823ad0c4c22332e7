package io.github.dorterix.scrcpyforandroid.storage

import org.junit.Assert.assertEquals
import org.junit.Test

class ScrcpyOptionsTest {
    @Test
    fun newDisplayRoundTripsAndDropsBadParts() {
        val display = ScrcpyOptions.NewDisplay.parseFrom("1920x1080/420")
        assertEquals(ScrcpyOptions.NewDisplay(1920, 1080, 420), display)
        assertEquals("1920x1080/420", display.toString())
        // A bad size leaves only the DPI, and writing it back keeps only the DPI.
        val bad = ScrcpyOptions.NewDisplay.parseFrom("0xabc/320")
        assertEquals(ScrcpyOptions.NewDisplay(null, null, 320), bad)
        assertEquals("/320", bad.toString())
    }

    @Test
    fun cropRoundTripsAndNeedsFourFields() {
        val crop = ScrcpyOptions.Crop.parseFrom("1080:1920:10:20")
        assertEquals(ScrcpyOptions.Crop(1080, 1920, 10, 20), crop)
        assertEquals("1080:1920:10:20", crop.toString())
        // A crop at the origin is kept.
        assertEquals("1080:1920:0:0", ScrcpyOptions.Crop.parseFrom("1080:1920:0:0").toString())
        assertEquals(ScrcpyOptions.Crop(), ScrcpyOptions.Crop.parseFrom("1080:1920:10"))
        assertEquals("", ScrcpyOptions.Crop.parseFrom("1080:1920:10:x").toString())
    }
}
