package io.github.dorterix.scrcpyforandroid.pages

import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.usb.UsbManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import io.github.dorterix.scrcpyforandroid.MainActivity
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.dragFirstRowDownOneRow
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcut
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.scrollToRow
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import io.github.dorterix.scrcpyforandroid.storage.QuickDevices
import io.github.dorterix.scrcpyforandroid.storage.Storage
import io.github.dorterix.scrcpyforandroid.widgets.ScrcpyInputSurfaceView
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.device.PairingServer
import standin.device.ShadowUsbCable
import standin.device.StandInDevice
import standin.device.plugUsbCable

/** The Devices tab against the stand-in device on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class DeviceTabScreenTest {
    @get:Rule(order = 0)
    val folder = TemporaryFolder()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val device by lazy { StandInDevice(folder.newFolder("storage")) }
    private val address by lazy { "127.0.0.1:${device.port}" }

    @Before
    fun clearQuickDevices() = runBlocking { Storage.quickDevices.saveBundle(QuickDevices.Bundle()) }

    @After
    fun stop() = runBlocking {
        NativeCoreFacade.scrcpy.stop()
        NativeAdbService.disconnect()
        device.close()
    }

    private fun waitForText(text: String, timeoutMs: Long = 10_000) = try {
        rule.waitUntil(timeoutMs) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("$text not shown; log: ${io.github.dorterix.scrcpyforandroid.services.EventLogger.entries.value}", e)
    }

    private fun connect(target: String = address) {
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(target)
        rule.onNodeWithText("Connect").performClick()
    }

    private fun startMirroring() {
        connect()
        waitForText("Connected to $address")
        rule.scrollToRow("Start mirroring")
        rule.onNodeWithText("Start mirroring").performClick()
        waitForText("Stop mirroring", timeoutMs = 20_000)
    }

    private fun openFullscreen() {
        startMirroring()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Fullscreen").fetchSemanticsNodes().isNotEmpty() }
        rule.scrollToRow("Fullscreen")
        rule.onNodeWithText("Fullscreen").performClick()
    }

    private fun saveShortcuts(vararg shortcuts: DeviceShortcut) = runBlocking {
        Storage.quickDevices.saveBundle(QuickDevices.Bundle(DeviceShortcuts(shortcuts.toList()).marshalToString()))
    }

    /** The control messages the device applied; the sessions' start lines left out. */
    private fun applied(): List<String> =
        File(device.storage, "scrcpy-control.log").let { if (it.isFile) it.readLines() else emptyList() }.filterNot { it.startsWith("start ") }

    @Test
    fun connectByAddressSavesTheDevice() {
        connect()
        waitForText("Connected to $address")
        rule.onNodeWithText("Connected").assertExists()
        val saved = DeviceShortcuts.unmarshalFrom(Storage.quickDevices.bundleState.value.quickDevicesList)
        assertEquals(listOf("127.0.0.1" to device.port), saved.map { it.host to it.port })
    }

    @Test
    fun connectingAnotherDeviceDropsTheConnectedOne() {
        connect()
        waitForText("Connected to $address")
        StandInDevice(folder.newFolder("other")).use { other ->
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Connect") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(hasSetTextAction())[0].performTextClearance()
            connect("127.0.0.1:${other.port}")
            waitForText("Connected to 127.0.0.1:${other.port}")
            assertTrue(EventLogger.entries.value.any { it.startsWith("ADB 已断开 ($address)") })
        }
    }

    @Test
    fun theFilesTabListsTheConnectedDevicesStorage() {
        File(device.storage, "sdcard/Download").mkdirs()
        connect()
        waitForText("Connected to $address")
        rule.onNodeWithText("Files").performClick()
        waitForText("Download")
    }

    @Test
    @Config(shadows = [ShadowUsbCable::class])
    fun aUsbDeviceConnectsRunsAShellCommandAndEndsOnDetach() {
        File(device.storage, "sdcard/usb-check.txt").writeText("")
        val usb = plugUsbCable(device)
        val usbManager = shadowOf(rule.activity.getSystemService(UsbManager::class.java))
        usbManager.addOrUpdateUsbDevice(usb, true)
        rule.activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb))
        waitForText("USB device detected: StandIn")
        rule.scrollToRow("USB connection")
        rule.onNodeWithText("USB connection").performClick()
        waitForText("Connected")
        // The Files tab lists the folder by the shell's ls, over the cable.
        rule.onNodeWithText("Files").performClick()
        waitForText("usb-check.txt")
        rule.onNodeWithText("Devices").performClick()
        usbManager.removeUsbDevice(usb)
        rule.activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb))
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("StandIn")).fetchSemanticsNodes().isEmpty() }
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Status: ", substring = true))
        waitForText("Not connected")
    }

    @Test
    fun aWrongPortFails() {
        val closed = ServerSocket(0).use { it.localPort }
        connect("127.0.0.1:$closed")
        waitForText("ADB 连接失败")
    }

    @Test
    fun tappingTheConnectedDeviceDisconnects() {
        connect()
        waitForText("Connected to $address")
        val row = hasText(address) and !hasSetTextAction()
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(row)
        rule.onNode(row).performClick()
        waitForText("Tap to connect")
        // The device saved by Connect has a blank name: the message names it by its address.
        waitForText("ADB 已断开: $address")
    }

    @Test
    fun keepAliveFindsTheDeviceAgainOnItsNewPort() {
        connect()
        waitForText("Connected to $address")
        // Wireless debugging moves to another port: the device goes, and mDNS finds it on the new one.
        device.close()
        StandInDevice(device.storage).use { moved ->
            val type = "_adb-tls-connect._tcp"
            val nsd = shadowOf(AppRuntime.context.getSystemService(NsdManager::class.java))
            val service = NsdServiceInfo().apply { serviceName = "adb-standin"; serviceType = type }
            val resolved = NsdServiceInfo().apply { serviceName = "adb-standin"; host = InetAddress.getLoopbackAddress(); port = moved.port }
            rule.waitUntil(20_000) {
                nsd.getDiscoveryListeners(type).orEmpty().forEach { it.onServiceFound(service) }
                nsd.getResolveListeners(service).orEmpty().forEach { it.onServiceResolved(resolved) }
                rule.onAllNodes(hasText("Reconnected")).fetchSemanticsNodes().isNotEmpty()
            }
            val saved = DeviceShortcuts.unmarshalFrom(Storage.quickDevices.bundleState.value.quickDevicesList)
            assertEquals(listOf(moved.port), saved.map { it.port })
            assertEquals(ConnectionTarget("127.0.0.1", moved.port), NativeAdbService.currentTarget)
            waitForText("Connected to 127.0.0.1:${moved.port}")
        }
    }

    @Test
    fun sortingQuickDevicesSavesTheOrder() {
        saveShortcuts(DeviceShortcut("a", "First", "127.0.0.1", 1), DeviceShortcut("b", "Second", "127.0.0.1", 2))
        rule.scrollToRow("Sort devices")
        rule.onNodeWithText("Sort devices").performClick()
        rule.dragFirstRowDownOneRow()
        rule.waitUntil(5_000) {
            DeviceShortcuts.unmarshalFrom(Storage.quickDevices.bundleState.value.quickDevicesList).map { it.id } == listOf("b", "a")
        }
    }

    @Test
    fun pairingWithTheCodeSucceeds() {
        PairingServer(code = "123456") {}.use { pairing ->
            rule.scrollToRow("Pair")
            // The pairing card's host, port and code fields are the last three text fields.
            val ids = rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().takeLast(3).map { it.id }
            listOf("127.0.0.1", pairing.port.toString(), "123456").zip(ids) { text, id ->
                rule.onNode(SemanticsMatcher("node $id") { it.id == id }).performTextInput(text)
            }
            rule.scrollToRow("Pair")
            rule.onNodeWithText("Pair").performClick()
            waitForText("Paired")
        }
    }

    @Test
    fun mirroringShowsTheSessionSizeAndTheDevicesLists() {
        startMirroring()
        rule.waitUntil(10_000) {
            runCatching { rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("1080x2400")) }.isSuccess
        }
        rule.scrollToRow(text = "Recent tasks")
        rule.onNodeWithText("Recent tasks").performScrollTo().performClick()
        waitForText("org.standin.notes")
        rule.onAllNodes(hasText("org.standin.notes"))[0].performClick()
        rule.waitUntil(5_000) { applied().any { it.startsWith("start_app") } }
        rule.onNodeWithText("All apps").performClick()
        waitForText("com.android.settings")
    }

    @Test
    fun aPreviewVirtualButtonReachesTheDeviceAndATapOnThePreviewHidesTheButtons() {
        startMirroring()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty() }
        rule.scrollToRow(description = "Back")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitUntil(10_000) { applied().size >= 2 }
        assertEquals(listOf("keycode action=0 code=4 repeat=0 meta=0", "keycode action=1 code=4 repeat=0 meta=0"), applied())
        rule.scrollToRow(description = "Mirroring")
        rule.onNodeWithContentDescription("Mirroring").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Mirroring").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun fullscreenControlSendsATapInTheSessionsCoordinates() {
        openFullscreen()
        val surface = rule.onNodeWithContentDescription("Fullscreen control")
        val size = surface.fetchSemanticsNode().size
        surface.performTouchInput { click(Offset(size.width / 4f, size.height / 2f)) }
        rule.waitUntil(10_000) { applied().size >= 2 }
        assertEquals("touch action=0 pointer=-1 x=270 y=1200 screen=1080x2400 pressure=1.00 buttons=0/0", applied()[0])
        // The device turns: the decoder reports the video's new size, and taps follow it.
        NativeCoreFacade.startVideo(ByteArray(0).inputStream(), "h264", 2400, 1080, playback = true) {}
        rule.waitForIdle()
        surface.performTouchInput { click(Offset(size.width / 4f, size.height / 2f)) }
        rule.waitUntil(10_000) { applied().size >= 4 }
        assertEquals("touch action=0 pointer=-1 x=600 y=540 screen=2400x1080 pressure=1.00 buttons=0/0", applied()[2])
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Devices").assertExists()
    }

    @Test
    fun fullscreenRightClickPressesBackOnTheDevice() {
        openFullscreen()
        rule.onNodeWithContentDescription("Fullscreen control").performMouseInput { rightClick() }
        rule.waitUntil(10_000) { applied().size >= 2 }
        assertEquals(listOf("back_or_screen_on action=0", "back_or_screen_on action=1"), applied())
    }

    @Test
    fun fullscreenControlTypesTextAndKeys() {
        openFullscreen()
        rule.waitForIdle()
        fun find(view: View): ScrcpyInputSurfaceView? =
            view as? ScrcpyInputSurfaceView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        rule.runOnUiThread {
            val input = find(rule.activity.window.decorView)!!.onCreateInputConnection(EditorInfo())
            input.commitText("hi", 1)
            input.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        }
        rule.waitUntil(10_000) { applied().size >= 2 }
        assertEquals(setOf("text hi", "keycode action=0 code=21 repeat=0 meta=0"), applied().toSet())
    }

    @Test
    fun fullscreenVirtualButtonsPressKeysAndOpenRecentTasks() {
        openFullscreen()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitUntil(10_000) { applied().size >= 2 }
        assertEquals("keycode action=0 code=4 repeat=0 meta=0", applied()[0])
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Recent tasks").performScrollTo().performClick()
        waitForText("org.standin.notes")
    }

    @Test
    fun fullscreenPasteSendsTheLocalClipboard() {
        rule.activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "copied"))
        openFullscreen()
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Paste clipboard").performScrollTo().performClick()
        rule.waitUntil(10_000) { applied().isNotEmpty() }
        assertEquals(listOf("set_clipboard paste=true copied"), applied())
    }

    @Test
    fun fullscreenPasswordPickerTypesAnEntry() {
        shadowOf(AppRuntime.context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        runBlocking { Storage.appSettings.updateBundle { copy(passwordRequireAuth = false) } }
        PasswordRepository.refresh()
        PasswordRepository.create("Phone", "1234".toCharArray(), PasswordCreatedState.UnauthenticatedCreated)
        openFullscreen()
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Fill password").performScrollTo().performClick()
        rule.onNodeWithText("Phone").performClick()
        rule.waitUntil(10_000) { applied().isNotEmpty() }
        assertEquals(listOf("text 1234"), applied())
    }

    @Test
    fun theFloatingBallsPositionIsSavedWhenFullscreenLeaves() {
        runBlocking { Storage.appSettings.updateBundle { copy(fullscreenFloatingButtonXFraction = 1f) } }
        openFullscreen()
        rule.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, rule.activity.requestedOrientation)
        rule.onAllNodes(isRoot())[0].performTouchInput {
            down(Offset(width - 24.dp.toPx(), height / 2f))
            repeat(10) { moveBy(Offset(-20f, 0f)) }
            up()
        }
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rule.activity.requestedOrientation)
        rule.waitUntil(10_000) { Storage.appSettings.bundleState.value.fullscreenFloatingButtonXFraction < 1f }
    }

    @Test
    fun fullscreenShowsTheDebugInfoWhenItsSettingIsOn() {
        runBlocking { Storage.appSettings.updateBundle { copy(fullscreenDebugInfoEnabled = true) } }
        openFullscreen()
        waitForText("Resolution: 1080x2400")
        runBlocking { Storage.appSettings.updateBundle { copy(fullscreenDebugInfoEnabled = false) } }
    }

    @Test
    fun theConnectedDeviceUsesItsProfile() {
        saveShortcuts(DeviceShortcut("a", "Phone", "127.0.0.1", device.port, scrcpyProfileId = "work"))
        rule.scrollToRow("Phone")
        rule.onNodeWithText("Phone").performClick()
        waitForText("Connected to Phone")
        rule.waitUntil(10_000) { AppRuntime.currentConnectionProfileId.value == "work" }
    }
}
