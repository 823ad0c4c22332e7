package io.github.dorterix.scrcpyforandroid.widgets

import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction.BACK
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction.HOME
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction.MORE
import io.github.dorterix.scrcpyforandroid.widgets.VirtualButtonAction.PASSWORD_INPUT
import org.junit.Assert.assertEquals
import org.junit.Test

class VirtualButtonActionsTest {
    @Test
    fun storedLayoutRoundTripsAndAppendsMissingButtons() {
        val layout = "more:1,app_switch:1,home:0,back:1,menu:0,notification:0,volume_up:0,volume_down:0," +
            "volume_mute:0,power:0,screenshot:0,recent_tasks:0,all_apps:0,toggle_ime:0,paste_clipboard:0,password_input:0"
        val items = VirtualButtonActions.parseStoredLayout(layout)
        assertEquals(layout, VirtualButtonActions.encodeStoredLayout(items))
        // Unknown and repeated ids are dropped, MORE stays outside, the rest follow in the menu.
        val parsed = VirtualButtonActions.parseStoredLayout("home:1,bogus:1,home:0,more:0")
        assertEquals(listOf(HOME, MORE), parsed.take(2).map { it.action })
        assertEquals(VirtualButtonAction.entries.size, parsed.size)
        val (outside, more) = VirtualButtonActions.splitLayout(parsed)
        assertEquals(listOf(HOME, MORE), outside)
        assertEquals(BACK, more.first { it == BACK })
        assertEquals(PASSWORD_INPUT, more.last())
    }
}
