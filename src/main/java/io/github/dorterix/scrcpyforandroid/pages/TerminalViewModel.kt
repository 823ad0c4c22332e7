package io.github.dorterix.scrcpyforandroid.pages

private const val DEFAULT_TERMINAL_FONT_SIZE_SP = 14f

/**
 * Same tag as TerminalPageViewClient, so both log under one filter.
 */
private const val LOG_TAG = "TerminalScreen"
