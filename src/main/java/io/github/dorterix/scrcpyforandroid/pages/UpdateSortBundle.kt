/*
 * Persists the file manager sort settings; a null argument keeps the view model's current value,
 * so callers can change only the field or only the direction.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.storage.Storage

internal suspend fun updateSortBundle(
    sortBy: FileManagerSortField? = null,
    model: FileManagerViewModel,
    descending: Boolean? = null
) {
    Storage.appSettings.updateBundle {
        copy(
            fileManagerSortBy = (sortBy ?: model.sortField.value).name,
            fileManagerSortDescending = descending ?: model.sortDescending.value
        )
    }
}
