package io.github.dorterix.scrcpyforandroid.pages

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import io.github.dorterix.scrcpyforandroid.StandInConnection
import io.github.dorterix.scrcpyforandroid.awaitMain
import io.github.dorterix.scrcpyforandroid.services.DirectorySnapshotSession
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.PublicDirs
import io.github.dorterix.scrcpyforandroid.services.uploadFileAction
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Files tab's jobs, through its view model and the functions its screen calls, on the stand-in device. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val folder = TemporaryFolder()
    private val connection = StandInConnection(folder)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(folder).around(connection)
    private lateinit var model: FileManagerViewModel
    private val root = "/sdcard"
    private val sdcard get() = File(connection.storage, "sdcard")

    @Before
    fun openStorage() {
        val storage = sdcard
        File(storage, "docs").mkdir()
        File(storage, "docs/inner.txt").writeText("inner")
        File(storage, ".hidden").writeText("12345")
        File(storage, "a.txt").writeText("0123456789")
        File(storage, "c.txt").writeText("1")
        Files.createSymbolicLink(File(storage, "link").toPath(), File("docs").toPath())
        model = FileManagerViewModel(root)
        model.refresh()
        awaitMain { model.entries.value.isNotEmpty() }
    }

    private fun names() = model.entries.value.map { it.name }

    private fun entry(name: String) = model.entries.value.single { it.name == name }

    @Test
    fun listsFoldersFirstWithHiddenFilesAndSortsBySize() {
        assertEquals(listOf("docs", ".hidden", "a.txt", "c.txt", "link"), names())
        assertTrue(entry("link").isLink)
        runBlocking { updateSortBundle(sortBy = FileManagerSortField.SIZE, model = model) }
        awaitMain { model.sortField.value == FileManagerSortField.SIZE }
        assertEquals(listOf("docs", "c.txt", "link", ".hidden", "a.txt"), names())
        runBlocking { updateSortBundle(sortBy = FileManagerSortField.NAME, model = model) }
    }

    @Test
    fun opensAFolderGoesUpAndFollowsALinkToAFolder() {
        model.jumpToPath(entry("docs").fullPath)
        awaitMain { names() == listOf("inner.txt") }
        assertEquals("$root/docs", model._cwd.value)
        assertTrue(model.navigateUp())
        awaitMain { "docs" in names() }
        assertEquals(root, model._cwd.value)
        val link = entry("link")
        CoroutineScope(Dispatchers.IO).launch { OpenEntryAction(link, model).run() }
        awaitMain { names() == listOf("inner.txt") }
        assertEquals("$root/docs", model._cwd.value)
    }

    @Test
    fun showsDetailsOfAFileAndOfAFolder() {
        model.showEntryDetails(entry("a.txt"))
        awaitMain { !model._detailLoading.value }
        assertEquals(10L, model._selectedStat.value!!.sizeBytes)
        assertFalse(model._selectedStat.value!!.isDirectory)
        model.showEntryDetails(entry("docs"))
        awaitMain { !model._detailLoading.value }
        assertTrue(model._selectedStat.value!!.isDirectory)
        assertEquals(listOf("inner.txt"), model._selectedSnapshot.value!!.files)
        model.clearDetails()
    }

    @Test
    fun createsAFolderAndRefusesAnEmptyName() {
        val result = runCatching { runBlocking { FileManagerService.createDirectory("made", root) } }
        assertTrue(File(sdcard, "made").isDirectory)
        model.reportFolderCreated(result)
        awaitMain { "made" in names() }
        assertThrows(IOException::class.java) { runBlocking { FileManagerService.createDirectory(" / ", root) } }
    }

    @Test
    fun uploadsAFile() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val uri = Uri.parse("content://picker/documents/up.txt")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream("uploaded".toByteArray()))
        val result = runCatching { runBlocking { uploadFileAction(context, uri, model.currentPath.value) } }
        assertEquals("uploaded", File(sdcard, "up.txt").readText())
        showUploadResult(result, model)
        awaitMain { "up.txt" in names() }
    }

    @Test
    fun downloadsAFileAndAFolderToDownloads() = runBlocking {
        RequestDownloadAction(entry("a.txt"), null, model).run()
        assertEquals("0123456789", File(PublicDirs.transferDirectory(), "a.txt").readText())
        val snapshot = DirectorySnapshotSession.open().use { it.load(entry("docs").fullPath) }
        RequestDownloadAction(entry("docs"), snapshot, model).run()
        assertEquals("inner", File(PublicDirs.transferDirectory(), "docs/inner.txt").readText())
        assertEquals(null, model._pendingTreeDownload.value)
    }
}
