/*
 * Saves the transport's PEM public key as UTF-8 bytes to a content URI, throwing
 * IllegalStateException when the key or stream is unavailable.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.Uri

import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport

import kotlin.text.Charsets

internal suspend fun writePublicKey(context: Context, uri: Uri) {
    // Called for its side effect before the PEM is read
    DirectAdbTransport.getPublicKeyX509()
    val pem = DirectAdbTransport.getPublicKeyPem()
        ?: throw IllegalStateException("Public key not available")
    // A null stream skips the write and throws. use closes the stream even when the write fails.
    context.contentResolver.openOutputStream(uri)?.use { output ->
        output.write(pem.toByteArray(Charsets.UTF_8))
    } ?: throw IllegalStateException("Cannot open output stream")
}
