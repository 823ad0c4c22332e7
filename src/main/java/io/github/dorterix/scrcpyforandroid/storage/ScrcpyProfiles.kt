/*
 * Keeps named scrcpy option bundles as a list in their own persisted store, each profile keyed by
 * a random UUID string, so names may repeat. Every change goes through the inherited updateBundle,
 * which applies it to the state held under the store's write lock and then writes the whole list
 * to disk. Changes to an id that no profile has leave the list as it was.
 */
package io.github.dorterix.scrcpyforandroid.storage

import java.io.Serializable
import java.util.UUID

/** Named scrcpy option sets beside the global one that ScrcpyOptions keeps. */
class ScrcpyProfiles : BundleStore<ScrcpyProfiles.State>("scrcpy_profiles", { State() }) {
    data class Profile(
        val id: String,
        val name: String,
        val bundle: ScrcpyOptions.Bundle,
    ) : Serializable

    data class State(
        val profiles: List<Profile> = emptyList(),
    ) : Serializable

    suspend fun createProfile(name: String, bundle: ScrcpyOptions.Bundle): Profile {
        val profile = Profile(UUID.randomUUID().toString(), name, bundle)
        updateBundle { copy(profiles = profiles + profile) }
        return profile
    }

    suspend fun renameProfile(id: String, name: String) = updateProfile(id) { it.copy(name = name) }

    suspend fun updateBundle(id: String, bundle: ScrcpyOptions.Bundle) = updateBundle(id) { bundle }

    /** Changes the bundle of profile [id] under the store's lock, from the bundle stored then. */
    suspend fun updateBundle(id: String, transform: ScrcpyOptions.Bundle.() -> ScrcpyOptions.Bundle) =
        updateProfile(id) { it.copy(bundle = it.bundle.transform()) }

    /** Returns false when no profile has [id]. */
    suspend fun deleteProfile(id: String): Boolean {
        if (bundleState.value.profiles.none { it.id == id }) return false
        updateBundle { copy(profiles = profiles.filterNot { it.id == id }) }
        return true
    }

    suspend fun moveProfile(fromIndex: Int, toIndex: Int) = updateBundle {
        val reordered = profiles.toMutableList()
        // toIndex counts in the list after the removal: for [A, B, C], moving 0 to 2 removes A to
        // give [B, C], then inserts it at 2 for [B, C, A]; an index out of range throws
        // IndexOutOfBoundsException.
        reordered.add(toIndex, reordered.removeAt(fromIndex))
        copy(profiles = reordered)
    }

    // An unknown id maps every profile unchanged, but the store still writes the file.
    private suspend fun updateProfile(id: String, transform: (Profile) -> Profile) = updateBundle {
        copy(profiles = profiles.map { if (it.id == id) transform(it) else it })
    }
}
