package io.github.dorterix.scrcpyforandroid.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceShortcutsTest {
    private val phone = DeviceShortcut(id = "a", name = "Phone", host = "10.0.0.2", port = 5555)
    private val tablet = DeviceShortcut(id = "b", host = "10.0.0.3", port = 41234, mdnsPort = 37000, scrcpyProfileId = "p1")
    private val tv = DeviceShortcut(id = "c", host = "10.0.0.4", port = 5555)

    @Test
    fun marshalUnmarshalMoveAndUpdate() {
        val shortcuts = DeviceShortcuts(listOf(phone, tablet, tv))
        assertEquals(shortcuts, DeviceShortcuts.unmarshalFrom(shortcuts.marshalToString()))
        assertEquals(listOf(tablet, tv, phone), shortcuts.move(0, 2).toList())
        assertEquals(listOf(tv, phone, tablet), shortcuts.move(2, 0).toList())
        val updated = shortcuts.update(host = "10.0.0.3", connectPort = 40000)
        assertEquals(tablet.copy(port = 40000), updated[1])
        assertTrue(updated[1].matchesAddress(ConnectionTarget("10.0.0.3", 40000)))
        assertEquals(0, DeviceShortcuts.unmarshalFrom("not json").size)
    }
}
