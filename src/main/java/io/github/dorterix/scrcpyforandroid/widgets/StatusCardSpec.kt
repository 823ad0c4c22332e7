/*
 * Groups one large card spec with two small card specs for a status display.
 */
package io.github.dorterix.scrcpyforandroid.widgets

data class StatusCardSpec(
    val big: StatusBigCardSpec,
    val firstSmall: StatusSmallCardSpec,
    val secondSmall: StatusSmallCardSpec,
)
