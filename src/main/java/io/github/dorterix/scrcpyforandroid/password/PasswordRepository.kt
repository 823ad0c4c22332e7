/*
 * Keeps an in-memory StateFlow of password entries and mirrors it to a JSON file. refresh replaces
 * the flow from disk, and every mutation goes through change, which updates the flow and then
 * rewrites the whole file. Secrets are encrypted on each write and decrypted on each read under a
 * single key file. The refresh and change methods are synchronized on the object.
 */
package io.github.dorterix.scrcpyforandroid.password

import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved passwords, in display order. They are kept in the app's private storage with each
 * secret encrypted by AES-GCM under a key the app generates once and keeps outside backups.
 */
object PasswordRepository {
    /**
     * The 12-byte IV is stored in front of each ciphertext, and GCM appends its 128-bit tag after
     * it.
     */
    private const val GCM_IV_SIZE = 12
    private const val GCM_TAG_BITS = 128

    private val entries = MutableStateFlow<List<PasswordEntry>>(emptyList())
    val entriesState: StateFlow<List<PasswordEntry>> get() = entries

    private val file get() = File(AppRuntime.context.filesDir, "lockscreen_passwords.json")
    private val keyFile get() = File(AppRuntime.context.noBackupFilesDir, "lockscreen_passwords.key")

    /** Reads the entries from storage; a secret that no longer decrypts leaves its entry invalidated. */
    @Synchronized
    fun refresh() {
        // A missing or malformed file gives an empty list, but an item that lacks id or name makes
        // getString throw out of refresh.
        val array = runCatching { JSONArray(file.readText()) }.getOrElse { JSONArray() }
        entries.value = (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            // A stored empty secret reads back as null. An unknown or missing created value
            // becomes AuthenticatedCreatedModified.
            PasswordEntry(
                id = item.getString("id"),
                name = item.getString("name"),
                secret = item.optString("secret").takeIf { it.isNotEmpty() }
                    ?.let { runCatching { decrypt(it) }.getOrNull() },
                createdWithAuth = runCatching { PasswordCreatedState.valueOf(item.getString("created")) }
                    .getOrDefault(PasswordCreatedState.AuthenticatedCreatedModified),
            )
        }
    }

    /**
     * New entries go at the end with a random UUID as their id.
     */
    fun create(name: String, secret: CharArray, createdWithAuth: PasswordCreatedState) =
        change { it + PasswordEntry(UUID.randomUUID().toString(), name, secret, createdWithAuth) }

    fun rename(id: String, name: String) = change { list -> list.map { if (it.id == id) it.copy(name = name) else it } }

    fun delete(id: String) = change { list -> list.filterNot { it.id == id } }

    /** Replaces the entry with the same id. */
    fun update(entry: PasswordEntry) = change { list -> list.map { if (it.id == entry.id) entry else it } }

    /** Puts the entries in the order of [ids]; ids not in the list are ignored. */
    fun updateOrder(ids: List<String>) = change { list -> ids.mapNotNull { id -> list.find { it.id == id } } }

    /**
     * Rewrites every entry and re-encrypts each secret with a fresh IV, so the stored text changes
     * even for entries that were not touched.
     */
    @Synchronized
    private fun change(transform: (List<PasswordEntry>) -> List<PasswordEntry>) {
        entries.update(transform)
        // A null secret is written as an empty string, which refresh turns back into null.
        val array = JSONArray()
        entries.value.forEach { entry ->
            array.put(
                JSONObject()
                    .put("id", entry.id)
                    .put("name", entry.name)
                    .put("secret", entry.secret?.let(::encrypt) ?: "")
                    .put("created", entry.createdWithAuth.name)
            )
        }
        // Writing to a temporary file and renaming it over the target keeps the previous file
        // intact until the new one is complete.
        val tmp = File(file.path + ".tmp")
        tmp.writeText(array.toString())
        tmp.renameTo(file)
    }

    /**
     * Generated once as 256 raw AES bits in noBackupFilesDir. If that file is lost, every stored
     * secret fails to decrypt and its entry becomes invalidated.
     */
    private fun key(): SecretKey {
        if (!keyFile.exists()) {
            val generator = KeyGenerator.getInstance("AES").apply { init(256) }
            keyFile.writeBytes(generator.generateKey().encoded)
        }
        return SecretKeySpec(keyFile.readBytes(), "AES")
    }

    private fun encrypt(secret: CharArray): String {
        // A new random IV for each encryption, which GCM needs under a reused key.
        val iv = ByteArray(GCM_IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(GCM_TAG_BITS, iv))
        // Encodes through a CharBuffer so that no String of the secret is built, and zeroes the
        // plain bytes after encryption. An 8-character ASCII password gives 12 + 8 + 16 = 36
        // bytes, which is 48 Base64 characters.
        val plain = Charsets.UTF_8.encode(java.nio.CharBuffer.wrap(secret))
        val bytes = ByteArray(plain.remaining()).also { plain.get(it) }
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(bytes).also { bytes.fill(0) })
    }

    private fun decrypt(text: String): CharArray {
        val data = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A wrong key or altered text makes doFinal throw, and refresh turns that into a null
        // secret.
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_SIZE))
        val plain = cipher.doFinal(data, GCM_IV_SIZE, data.size - GCM_IV_SIZE)
        // Copies the decoded chars into a new array and then zeroes the decrypted bytes.
        return Charsets.UTF_8.decode(java.nio.ByteBuffer.wrap(plain)).let { buffer ->
            CharArray(buffer.remaining()).also { buffer.get(it); plain.fill(0) }
        }
    }
}
