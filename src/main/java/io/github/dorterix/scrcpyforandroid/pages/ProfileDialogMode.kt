package io.github.dorterix.scrcpyforandroid.pages

/**
 * Which action the profile dialog performs on submit.
 */
private enum class ProfileDialogMode {
    Create,
    Rename,
}
