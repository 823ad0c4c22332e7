/*
 * Pairs with a device over wireless debugging and finds its ADB services by mDNS. pair wraps a
 * pairing client around the transport's private key and reports only success or failure, logging
 * the cause. Both discovery methods share discover, which starts an NsdManager search, resolves
 * each service found, and returns the first resolved address and port, or throws on a start
 * failure or timeout.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import io.github.dorterix.scrcpyforandroid.nativecore.AdbPairingKey
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbPairingClient
import io.github.dorterix.scrcpyforandroid.nativecore.DirectAdbTransport
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

private const val CONNECT_SERVICE_TYPE = "_adb-tls-connect._tcp"
private const val PAIRING_SERVICE_TYPE = "_adb-tls-pairing._tcp"

/** Wireless pairing with the app's key, and finding a device's ADB services on the LAN by mDNS (NsdManager). */
class AdbCoordinator {
    /** Pairs with the device's pairing port; false when the code or the connection fails. */
    suspend fun pair(host: String, port: Int, code: String): Boolean = runCatching {
        // The key pairs the transport's private key with the fixed name "scrcpy@android"; any
        // exception is logged and becomes false.
        DirectAdbPairingClient(AdbPairingKey(DirectAdbTransport.getPrivateKey(), "scrcpy@android")).pair(host, port, code)
    }.onFailure { EventLogger.logEvent(it.message ?: it.javaClass.simpleName) }.isSuccess

    /** The host and port of the first ADB connect service found within [timeoutMs]. */
    suspend fun discoverConnectService(timeoutMs: Long, lanDiscovery: Boolean): Pair<String, Int> =
        discover(CONNECT_SERVICE_TYPE, timeoutMs, lanDiscovery)

    /** The host and port of the first pairing service found within [timeoutMs]. */
    suspend fun discoverPairingService(timeoutMs: Long): Pair<String, Int> =
        discover(PAIRING_SERVICE_TYPE, timeoutMs, true)

    private suspend fun discover(type: String, timeoutMs: Long, enabled: Boolean): Pair<String, Int> {
        // Checked before NSD is touched, so with LAN discovery off the connect search fails at
        // once; pairing discovery always passes true.
        if (!enabled) throw IOException("LAN discovery is off")
        val nsd = AppRuntime.context.getSystemService(Context.NSD_SERVICE) as NsdManager
        // Completed by whichever service resolves first; later complete calls return false and
        // leave the result unchanged.
        val found = CompletableDeferred<Pair<String, Int>>()
        val listener = object : NsdManager.DiscoveryListener {
            override fun onServiceFound(service: NsdServiceInfo) {
                @Suppress("DEPRECATION")
                nsd.resolveService(service, object : NsdManager.ResolveListener {
                    // A resolved service without a host address is skipped, so the search keeps
                    // waiting for another one.
                    override fun onServiceResolved(info: NsdServiceInfo) {
                        @Suppress("DEPRECATION")
                        info.host?.hostAddress?.let { found.complete(it to info.port) }
                    }

                    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) = Unit
                })
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // Completing exceptionally makes the await below throw this IOException straight
                // away instead of waiting for the timeout.
                found.completeExceptionally(IOException("mDNS discovery failed: $errorCode"))
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
            override fun onDiscoveryStarted(serviceType: String) = Unit
            override fun onDiscoveryStopped(serviceType: String) = Unit
            override fun onServiceLost(service: NsdServiceInfo) = Unit
        }
        nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
        try {
            // A timeout yields null, which becomes an IOException naming the service type.
            return withTimeoutOrNull(timeoutMs) { found.await() } ?: throw IOException("No $type service found")
        } finally {
            // Discovery is stopped on every exit, and an error from stopping is swallowed so that
            // it cannot replace the result.
            runCatching { nsd.stopServiceDiscovery(listener) }
        }
    }
}
