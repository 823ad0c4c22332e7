package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.storage.Storage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Compares this build's version with the latest release that the update service (a setting) reports. */
object AppUpdateChecker {
    sealed interface Result {
        data object Checking : Result
        /** This build is the latest release; [prerelease] when that release is a pre-release. */
        data class Latest(val prerelease: Boolean) : Result
        data class Found(val version: String) : Result
        /** This build is newer than any release. */
        data object Newer : Result
        data class Failed(val reason: String) : Result
    }

    private val _result = MutableStateFlow<Result?>(null)
    val result: StateFlow<Result?> get() = _result

    /** Checks once per call; a failure is kept as [Result.Failed]. */
    suspend fun ensureChecked(currentVersion: String) {
        _result.value = Result.Checking
        _result.value = runCatching { check(currentVersion) }
            .getOrElse { Result.Failed(it.message ?: it.javaClass.simpleName) }
    }

    private suspend fun check(currentVersion: String): Result = withContext(Dispatchers.IO) {
        val url = Storage.appSettings.bundleState.value.updateServiceUrl
        if (url.isBlank()) throw IOException("No update service set")
        val connection = URL(url).openConnection() as HttpURLConnection
        val release = try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
        } finally {
            connection.disconnect()
        }
        val latest = release.getString("tag_name").removePrefix("v")
        val order = compareVersions(latest, currentVersion.removePrefix("v"))
        when {
            order > 0 -> Result.Found(latest)
            order < 0 -> Result.Newer
            else -> Result.Latest(release.optBoolean("prerelease"))
        }
    }

    /** Dotted numbers compared part by part; a missing part counts as 0. */
    private fun compareVersions(a: String, b: String): Int {
        val left = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
        val right = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val order = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
            if (order != 0) return order
        }
        return 0
    }
}
