/*
 * Fields by which the file manager can sort entries.
 */
package io.github.dorterix.scrcpyforandroid.pages

enum class FileManagerSortField {
    NAME,
    SIZE,
    TIME,
    EXTENSION,
}
