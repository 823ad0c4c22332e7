/*
 * Runs the scrcpy client in NativeCoreFacade against a StandInDevice's server on 127.0.0.1. It
 * reaches the device through NativeAdbService, which connects before each test and disconnects
 * after. It checks that the server's listings are parsed into typed records, that fetchAllOptions
 * reports through the snackbar, and that a session reports the device and sends control messages.
 * It also checks that the password picker types the chosen password into a running session.
 * Control messages are verified by reading scrcpy-control.log from the device's storage folder.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

import android.app.Application
import android.app.KeyguardManager
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.LockscreenPasswordActivity
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.pages.fetchAllOptions
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState
import io.github.dorterix.scrcpyforandroid.password.PasswordPickerPopupContent
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.ScrcpyOptions
import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.device.StandInDevice
import top.yukonga.miuix.kmp.basic.SnackbarHostState

/** The scrcpy client against the stand-in device's server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ScrcpyTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shared client object, which is stopped after each test so no session carries over.
     */
    private val scrcpy = NativeCoreFacade.scrcpy
    private lateinit var device: StandInDevice

    @Before
    fun start() = runBlocking {
        AppRuntime.init(context)
        device = StandInDevice(folder.newFolder("storage"))
        // The client reaches the device only through this ADB connection to its port.
        NativeAdbService.connect("127.0.0.1", device.port)
    }

    @After
    fun stop() = runBlocking {
        // The session is stopped before ADB disconnects and the device closes.
        scrcpy.stop()
        NativeAdbService.disconnect()
        device.close()
    }

    /** The control messages the device applied (the session's start line left out), once [count] have arrived. */
    private fun applied(count: Int): List<String> {
        val log = File(device.storage, "scrcpy-control.log")
        // The log may not exist yet, which counts as no lines.
        fun lines() = if (log.isFile) log.readLines().filterNot { it.startsWith("start ") } else emptyList()
        repeat(100) {
            if (lines().size >= count) return lines()
            Thread.sleep(50)
        }
        return lines()
    }

    @Test
    fun listingsAreParsedFromTheServersOutput() = runBlocking {
        val listings = scrcpy.listings
        // Each DisplayInfo holds an id, a width and a height, so display 3 is 1920x1080.
        assertEquals(listOf(Scrcpy.DisplayInfo(0, 1080, 2400), Scrcpy.DisplayInfo(3, 1920, 1080)), listings.getDisplays(false))
        val (video, audio) = listings.getEncoders(false)
        assertEquals(listOf("c2.standin.avc.encoder", "c2.standin.hevc.encoder", "c2.android.avc.encoder"), video.map { it.name })
        // The second video encoder has the h265 codec, its name and the type hw.
        assertEquals(Scrcpy.EncoderInfo("h265", "c2.standin.hevc.encoder", "hw"), video[1])
        assertEquals(listOf("opus", "aac"), audio.map { it.codec })
        assertEquals(Scrcpy.CameraInfo("1", "front", "3264x2448", listOf(15, 30)), listings.getCameras(false)[1])
        assertEquals(listOf("1920x1080", "1280x720"), listings.getCameraSizes(false))
        assertEquals(
            listOf(Scrcpy.AppInfo("Settings", "com.android.settings", true), Scrcpy.AppInfo("Notes", "org.standin.notes", false)),
            listings.getApps(false),
        )
        assertEquals(
            listOf(Scrcpy.RecentTaskInfo(12, "org.standin.notes", "Notes"), Scrcpy.RecentTaskInfo(9, "com.android.settings", "Settings")),
            listings.getRecentTasks(true),
        )
    }

    @Test
    fun fetchAllOptionsReportsSuccessThenFailure() = runBlocking {
        val snackbar = SnackbarHostState()
        AppRuntime.registerSnackbarHostState(snackbar)
        val looper = shadowOf(Looper.getMainLooper())
        // The two snackbars of one fetch, each shown for four seconds.
        suspend fun fetch(): List<String?> {
            fetchAllOptions(scrcpy)
            // Running the main looper shows the first snackbar.
            looper.idle()
            val first = snackbar.currentMessage
            // Waiting 4100 ms lets the four-second snackbar close and the next one appear.
            looper.idleFor(Duration.ofMillis(4100))
            // Waiting again clears the second snackbar so the next fetch starts from an empty
            // host.
            return listOf(first, snackbar.currentMessage).also { looper.idleFor(Duration.ofMillis(4100)) }
        }
        assertEquals(listOf("Fetching…", "Fetched"), fetch())
        // A successful fetch caches both listed apps.
        assertEquals(2, scrcpy.listings.cachedApps?.size)
        NativeAdbService.disconnect()
        // Without the ADB connection, the second snackbar gives the failure reason.
        assertEquals(listOf("Fetching…", "Fetch failed: Not connected"), fetch())
    }

    @Test
    fun aSessionReportsTheDeviceAndAppliesControlMessages() = runBlocking {
        val info = scrcpy.start(ScrcpyOptions.defaultBundle())
        // The session info reports the device name, codec and screen size.
        assertEquals(listOf("StandIn", "h264", 1080, 2400), listOf(info.deviceName, info.codec, info.width, info.height))
        scrcpy.injectKeycode(0, 66)
        scrcpy.injectText("hello")
        scrcpy.injectTouch(0, -1, 100, 200, 1080, 2400, 1f, 0, 0)
        scrcpy.setClipboard("copied", paste = true)
        // Each injected call must appear in the log, in the same order, with its fields as the
        // device applied them.
        assertEquals(
            listOf(
                "keycode action=0 code=66 repeat=0 meta=0",
                "text hello",
                "touch action=0 pointer=-1 x=100 y=200 screen=1080x2400 pressure=1.00 buttons=0/0",
                "set_clipboard paste=true copied",
            ),
            applied(4),
        )
    }

    @Test
    fun thePasswordPickerTypesTheChosenPassword() {
        // KeyguardManager now reports a secure device for the picker activity.
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        runBlocking {
            // With passwordRequireAuth off, choosing an entry needs no biometric prompt. The
            // session runs without video or audio, so only control messages are used.
            Storage.appSettings.updateBundle { copy(passwordRequireAuth = false) }
            scrcpy.start(ScrcpyOptions.defaultBundle().copy(video = false, audio = false))
        }
        PasswordRepository.refresh()
        PasswordRepository.create("Phone", "1234".toCharArray(), PasswordCreatedState.UnauthenticatedCreated)
        ActivityScenario.launch<LockscreenPasswordActivity>(LockscreenPasswordActivity.createIntent(context)).use { scenario ->
            scenario.onActivity { it.setContent { PasswordPickerPopupContent(onDismissRequest = {}) } }
            rule.onNodeWithText("Phone").performClick()
            // The wait ends at the first applied message, and then exactly one line, the typed
            // password, must be in the log.
            rule.waitUntil(5000) { applied(0).isNotEmpty() }
            assertEquals(listOf("text 1234"), applied(1))
        }
    }
}
