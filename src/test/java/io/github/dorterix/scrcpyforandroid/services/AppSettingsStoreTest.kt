package io.github.dorterix.scrcpyforandroid.services

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun mainSettingsRoundTripWithFlooredCardHeight() {
        val saved = MainSettings(
            audioEnabled = false,
            videoCodec = "h265",
            themeBaseIndex = 2,
            devicePreviewCardHeightDp = 80,
            virtualButtonsLayout = "home:1,back:0",
            customServerUri = null,
            serverRemotePath = "/data/local/tmp/s.jar",
        )
        saveMainSettings(context, saved)
        assertEquals(saved.copy(devicePreviewCardHeightDp = 120), loadMainSettings(context))
    }

    @Test
    fun devicePageSettingsRoundTripWithoutPairingFields() {
        val defaults = loadDevicePageSettings(context)
        assertEquals("128", defaults.audioBitRateInput)
        val saved = defaults.copy(
            quickConnectInput = "127.0.0.1:5555",
            pairHost = "10.0.0.2",
            pairCode = "123456",
            videoBitRateMbps = 4.5f,
            noControl = true,
            cropX = "10",
        )
        saveDevicePageSettings(context, saved)
        assertEquals(saved.copy(pairHost = "", pairCode = ""), loadDevicePageSettings(context))
    }
}
