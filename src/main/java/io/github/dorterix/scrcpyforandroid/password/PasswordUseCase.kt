/*
 * Decides whether a stored password entry's secret may be released, possibly after a biometric
 * prompt, and returns either a copy or a failure carrying a localized message.
 */
package io.github.dorterix.scrcpyforandroid.password

import androidx.fragment.app.FragmentActivity
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

class PasswordUseCase {

    suspend fun preparePassword(
        activity: FragmentActivity,
        entry: PasswordEntry,
        globalRequiresAuth: Boolean,
        authTitle: String?,
    ): Result<CharArray> {
        // Queried up front, though only the branch without the global requirement reads it.
        val canAuthenticate = BiometricGate.canAuthenticate()

        if (!globalRequiresAuth) {
            // Without the global requirement, an entry created with authentication is still
            // refused once the device can no longer authenticate.
            if (entry.createdWithAuth.hasAuthenticatedOrigin && !canAuthenticate) {
                return Result.failure(IllegalStateException(AppRuntime.stringResource(R.string.password_security_state_changed)))
            }
        } else {
            val authenticated = BiometricGate.authenticate(
                activity = activity,
                title = authTitle,
                subtitle = entry.name,
            )
            if (!authenticated) {
                return Result.failure(IllegalStateException(AppRuntime.stringResource(R.string.password_auth_failed)))
            }
        }

        // A null secret is reported as expired, and is checked only after the authentication gate
        // has passed.
        val secret = entry.secret
            ?: return Result.failure(IllegalStateException(AppRuntime.stringResource(R.string.password_expired)))

        // copyOf gives the caller its own array, so wiping it leaves the entry's secret
        // intact.
        return Result.success(secret.copyOf())
    }
}
