/*
 * Returns camera size strings from the scrcpy listings, passing refresh as false.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy

internal suspend fun listCameraSizes(scrcpy: Scrcpy): List<String> =
    scrcpy.listings.getCameraSizes(refresh = false)
