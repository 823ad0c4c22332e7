/*
 * Suspends while UsbAdbSession opens an ADB tunnel to the device held in deviceInfo, and returns
 * the tunnel's input and output streams as a pair.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.content.Context

import io.github.dorterix.scrcpyforandroid.nativecore.UsbAdbSession
import io.github.dorterix.scrcpyforandroid.nativecore.UsbDeviceInfo

import java.io.InputStream
import java.io.OutputStream

internal suspend fun openUsbTunnel(
    context: Context,
    deviceInfo: UsbDeviceInfo,
): Pair<InputStream, OutputStream> = UsbAdbSession.openTunnel(context, deviceInfo.device)
