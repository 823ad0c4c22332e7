/*
 * Enumerates the two modes a profile dialog can open in: creating or renaming.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal enum class ProfileDialogMode {
    Create,
    Rename,
}
