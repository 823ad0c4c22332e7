package io.github.dorterix.scrcpyforandroid.storage

import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The app's persisted settings, each kept in its own file in the app's private storage. */
object Storage {
    val appSettings = AppSettings()
    val scrcpyOptions = ScrcpyOptions()
    val scrcpyProfiles = ScrcpyProfiles()
    val quickDevices = QuickDevices()
}

/**
 * One bundle kept in [bundleState] and written, Java-serialized, to a file of its own. The file is
 * read on first use; a missing or unreadable file gives the default bundle.
 */
abstract class BundleStore<B : Serializable>(
    private val fileName: String,
    private val defaultBundle: () -> B,
) {
    private val file by lazy { File(AppRuntime.context.filesDir, "$fileName.bin") }
    private val state by lazy { MutableStateFlow(load()) }
    private val writeLock = Mutex()

    val bundleState: StateFlow<B> get() = state

    @Suppress("UNCHECKED_CAST")
    private fun load(): B = runCatching {
        ObjectInputStream(file.inputStream()).use { it.readObject() as B }
    }.getOrElse { defaultBundle() }

    /** Publishes [bundle] and writes it to the file. */
    suspend fun saveBundle(bundle: B) = write { bundle }

    suspend fun setState(bundle: B) = write { bundle }

    suspend fun updateBundle(transform: B.() -> B) = write(transform)

    private suspend fun write(transform: (B) -> B) = writeLock.withLock {
        val bundle = transform(state.value)
        state.value = bundle
        withContext(Dispatchers.IO) {
            val tmp = File(file.path + ".tmp")
            ObjectOutputStream(tmp.outputStream()).use { it.writeObject(bundle) }
            tmp.renameTo(file)
        }
        Unit
    }
}
