/*
 * Holds a single no-argument pick callback for callers to invoke.
 */
package io.github.dorterix.scrcpyforandroid.pages

class ServerPicker(val pick: () -> Unit)
