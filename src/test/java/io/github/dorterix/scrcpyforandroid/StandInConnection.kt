package io.github.dorterix.scrcpyforandroid

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import standin.device.StandInDevice

/** A stand-in device started in-process on 127.0.0.1, with NativeAdbService connected to it. */
class StandInConnection(private val folder: TemporaryFolder) : ExternalResource() {
    lateinit var device: StandInDevice
    val storage: File get() = device.storage

    override fun before() {
        AppRuntime.init(ApplicationProvider.getApplicationContext())
        device = StandInDevice(folder.newFolder("storage"))
        runBlocking { NativeAdbService.connect("127.0.0.1", device.port) }
    }

    override fun after() {
        runBlocking { NativeAdbService.disconnect() }
        device.close()
    }
}

/** Runs the main looper until [condition] holds, for work that hops between IO and main. */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
