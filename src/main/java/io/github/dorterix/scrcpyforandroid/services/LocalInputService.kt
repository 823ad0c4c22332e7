/*
 * Puts text on this phone's primary clipboard through the system ClipboardManager, as a plain-text
 * clip with no label.
 */
package io.github.dorterix.scrcpyforandroid.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** This phone's own input services. */
object LocalInputService {
    fun setClipboardText(context: Context, text: String) {
        // Throws NullPointerException when the context gives no clipboard service.
        context.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
