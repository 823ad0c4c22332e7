/*
 * Sorts an entry list by field and direction, treating a null list as empty.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry

internal fun displayedEntries(
    list: List<RemoteFileEntry>?,
    field: FileManagerSortField,
    descending: Boolean,
): List<RemoteFileEntry> = sortEntries(
    list.orEmpty(),
    field,
    descending,
)
