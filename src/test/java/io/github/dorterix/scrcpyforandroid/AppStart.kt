package io.github.dorterix.scrcpyforandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.device.PairingServer
import standin.device.StandInDevice

/**
 * The start (bin/start): starts the stand-in device, launches MainActivity under Robolectric beside
 * it and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The stand-in device runs beside the app while it is shown.
        val device = StandInDevice(File("target/start-device").apply { mkdirs() })
        val pairing = PairingServer { device.authorize(it) }
        println("Stand-in device: 127.0.0.1:${device.port}; pairing port 127.0.0.1:${pairing.port}, code ${pairing.code}")
        rule.waitForIdle()
        println("The first screen shows:")
        // Matching every node in the unmerged tree lists texts that merged parents would otherwise
        // fold together; nodes without text add nothing.
        rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("  $it") }
        // Only native graphics mode draws real pixels into the bitmap.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            rule.runOnIdle {
                val view = rule.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/start.png")
                // PNG is lossless, so the quality argument of 100 has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${file.absolutePath}")
            }
        }
        pairing.close()
        device.close()
    }
}
