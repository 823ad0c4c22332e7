package io.github.dorterix.scrcpyforandroid

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.github.dorterix.scrcpyforandroid.password.BiometricGate
import io.github.dorterix.scrcpyforandroid.password.PasswordCreatedState
import io.github.dorterix.scrcpyforandroid.password.PasswordEntry
import io.github.dorterix.scrcpyforandroid.password.PasswordRepository
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import io.github.dorterix.scrcpyforandroid.storage.AppSettings

internal suspend fun disableLockscreenPassword(
    activity: LockscreenPasswordActivity,
    textAuthToDisable: String,
    textAuthSubtitle: String,
    entries: State<List<PasswordEntry>>,
    showDisableDialog: MutableState<Boolean>,
    asBundle: MutableState<AppSettings.Bundle>,
) {
    // Authentication is only required when some entry holds an encrypted secret
    if (entries.value.any { it.secret != null }) {
        val authed = BiometricGate.authenticate(
            activity,
            textAuthToDisable,
            textAuthSubtitle,
        )
        // On failed authentication the dialog closes and neither settings nor entries change.
        if (!authed) {
            AppRuntime.snackbar(R.string.password_auth_failed)
            showDisableDialog.value = false
            return
        }
    }
    // The setting is cleared before entries are rewritten.
    asBundle.value = asBundle.value.copy(
        passwordRequireAuth = false,
    )
    // Each entry is stored with a fresh copy of its secret; a null secret stays null.
    entries.value.forEach { entry ->
        PasswordRepository.update(
            entry.copy(
                secret = entry.secret?.copyOf(),
                // Entries created with authentication are marked as modified
                createdWithAuth = entry.createdWithAuth
                    .takeIf { it != PasswordCreatedState.AuthenticatedCreated }
                    ?: PasswordCreatedState.AuthenticatedCreatedModified,
            )
        )
    }
    // Reached only when authentication succeeded or was not needed.
    showDisableDialog.value = false
}
