/*
 * Pairs a VirtualButtonAction with a showOutside flag; equality compares both values.
 */
package io.github.dorterix.scrcpyforandroid.widgets

data class VirtualButtonItem(val action: VirtualButtonAction, val showOutside: Boolean)
