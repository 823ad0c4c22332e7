/*
 * Ends a connection-related Compose effect by closing the services' autoReconnectManager when
 * disposed, then calling AppScreenOn.release().
 */
package io.github.dorterix.scrcpyforandroid.pages

import androidx.compose.runtime.DisposableEffectResult
import io.github.dorterix.scrcpyforandroid.services.AppScreenOn

internal class ConnectionDisposeEffect(
    private val services: DeviceConnectionServices
) : DisposableEffectResult {
    override fun dispose() {
        services.autoReconnectManager.close()
        AppScreenOn.release()
    }
}
