package io.github.dorterix.scrcpyforandroid

/** What the password editor sheet does: create an entry or rename one. */
enum class PasswordDialogMode { Create, Rename }
