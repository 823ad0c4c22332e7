package io.github.dorterix.scrcpyforandroid.widgets

/** Display values for a small status card: a label over its value. */
data class StatusSmallCardSpec(
    val title: String,
    val value: String,
)
