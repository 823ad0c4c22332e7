/*
 * Bundles a Boolean flag with a nullable ConnectionTarget into one data-class value with
 * structural equality.
 */
package io.github.dorterix.scrcpyforandroid.services

import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget

data class StopScrcpyResult(
    val disconnectedAdb: Boolean,
    val clearedTarget: ConnectionTarget?,
)
