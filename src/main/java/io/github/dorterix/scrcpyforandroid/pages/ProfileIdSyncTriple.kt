/*
 * Packs its arguments into a Triple of the exact type ProfileIdSyncCollector consumes.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts

internal fun toProfileSyncTriple(
    active: Boolean,
    address: ConnectionTarget?,
    shortcuts: DeviceShortcuts,
) = Triple(active, address, shortcuts)
