package io.github.dorterix.scrcpyforandroid.nativecore

import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.InteractiveShellSession
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.device.StandInDevice

/** The app's ADB layer against the stand-in device on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class NativeAdbServiceTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var device: StandInDevice

    @Before
    fun start() {
        AppRuntime.init(ApplicationProvider.getApplicationContext())
        device = StandInDevice(folder.newFolder("storage"), File(folder.root, "adb_keys"))
    }

    @After
    fun stop() = runBlocking {
        NativeAdbService.disconnect()
        device.close()
    }

    private fun connect() = runBlocking { NativeAdbService.connect("127.0.0.1", device.port) }

    @Test
    fun runsAShellCommandWithAKeyRememberedOnceAllowed() = runBlocking {
        connect()
        assertEquals("hi\n", NativeAdbService.shell("echo hi"))
        val failure = assertThrows(IOException::class.java) { runBlocking { NativeAdbService.shell("echo no >&2; exit 3") } }
        assertEquals("Exit status 3: no", failure.message)
        device.allowNewKeys = false
        connect()
        assertEquals("", NativeAdbService.shell("true"))
    }

    @Test
    fun aRefusedKeyFails() {
        device.allowNewKeys = false
        assertThrows(IOException::class.java) { connect() }
    }

    @Test
    fun pushesAndPullsAFile() = runBlocking {
        connect()
        NativeAdbService.push("data".byteInputStream(), "/sdcard/a/b.txt")
        assertEquals("data", File(device.storage, "sdcard/a/b.txt").readText())
        val pulled = ByteArrayOutputStream()
        NativeAdbService.pull("/sdcard/a/b.txt", pulled)
        assertEquals("data", pulled.toString())
    }

    @Test
    fun anInteractiveShellRunsCommandsAndReportsAFailingOne() = runBlocking {
        connect()
        InteractiveShellSession.open().use { session ->
            assertEquals("one", session.execute("echo one"))
            assertEquals("two", session.execute("echo two"))
            val failure = assertThrows(IOException::class.java) { runBlocking { session.execute("echo broken; false") } }
            assertEquals("broken", failure.message)
            // Two-byte characters that straddle the session's reads come back whole.
            val names = "a" + "é".repeat(3000)
            File(device.storage, "sdcard/names.txt").writeText(names)
            assertEquals(names, session.execute("cat /sdcard/names.txt"))
        }
    }
}
