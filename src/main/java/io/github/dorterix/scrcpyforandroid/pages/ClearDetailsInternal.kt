/*
 * Interrupts a directory snapshot session, swallowing any exception the interrupt throws.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.DirectorySnapshotSession

internal suspend fun clearDetailsInternal(session: DirectorySnapshotSession) {
    runCatching { session.interrupt() }
}
