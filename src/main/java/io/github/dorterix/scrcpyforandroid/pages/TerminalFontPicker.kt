/*
 * Holds one no-argument callback, exposed as pick, for callers to invoke.
 */
package io.github.dorterix.scrcpyforandroid.pages

class TerminalFontPicker(val pick: () -> Unit)
