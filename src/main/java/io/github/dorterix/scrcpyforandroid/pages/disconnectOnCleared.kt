/*
 * Closes the shared UsbAdbSession, discarding any exception thrown by disconnect.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession

internal suspend fun disconnectOnCleared() {
    runCatching { UsbAdbSession.disconnect() }
}
