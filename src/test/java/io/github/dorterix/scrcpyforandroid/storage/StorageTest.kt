package io.github.dorterix.scrcpyforandroid.storage

import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Test
    fun bundlesSurviveARestartOfTheStores() = runBlocking {
        AppRuntime.init(ApplicationProvider.getApplicationContext())
        val settings = AppSettings()
        settings.updateBundle { copy(themeBaseIndex = 2, terminalFontSizeSp = 15) }
        val profiles = ScrcpyProfiles()
        val work = profiles.createProfile("Work", ScrcpyOptions.defaultBundle().copy(video = false))
        profiles.createProfile("Game", ScrcpyOptions.defaultBundle())
        profiles.moveProfile(1, 0)

        assertEquals(settings.bundleState.value, AppSettings().bundleState.value)
        assertEquals(listOf("Game", "Work"), ScrcpyProfiles().bundleState.value.profiles.map { it.name })
        assertEquals(false, ScrcpyProfiles().bundleState.value.profiles[1].bundle.video)
        assertEquals(true, profiles.deleteProfile(work.id))
        assertEquals(false, profiles.deleteProfile(work.id))
        assertEquals(listOf("Game"), ScrcpyProfiles().bundleState.value.profiles.map { it.name })
    }
}
