/*
 * Wraps androidx.biometric so that callers can await a single authentication as a suspending call.
 * canAuthenticate checks whether the device supports the chosen authenticator set, and
 * authenticate checks it again before showing the prompt. The prompt's callbacks resume the
 * coroutine, and cancelling the coroutine dismisses the prompt.
 */
package io.github.dorterix.scrcpyforandroid.password

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** The system's authentication (biometrics or the screen lock), through androidx.biometric. */
object BiometricGate {
    /**
     * From Android R onwards strong biometrics or the screen lock are accepted; on older versions
     * weak biometrics or the screen lock are accepted.
     */
    private val authenticators =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) BIOMETRIC_STRONG or DEVICE_CREDENTIAL
        else BiometricManager.Authenticators.BIOMETRIC_WEAK or DEVICE_CREDENTIAL

    /** Whether the device has a secure screen lock. */
    fun isDeviceSecure(): Boolean =
        AppRuntime.context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    /**
     * True only for BIOMETRIC_SUCCESS; any other status, such as nothing enrolled, gives false.
     */
    fun canAuthenticate(): Boolean =
        BiometricManager.from(AppRuntime.context).canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS

    /** Shows the system prompt; true once the user authenticated. A device that can't authenticate gives false. */
    suspend fun authenticate(activity: FragmentActivity, title: String?, subtitle: String?): Boolean {
        if (!canAuthenticate()) return false
        // Resumes at most once. The isActive checks stop a callback that arrives after
        // cancellation from resuming again.
        return suspendCancellableCoroutine { continuation ->
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                // A rejected finger calls onAuthenticationFailed, which is not overridden, so the
                // prompt stays open for another try.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    if (continuation.isActive) continuation.resume(true)
                }

                // Any error, including the user dismissing the prompt, gives false.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (continuation.isActive) continuation.resume(false)
                }
            }
            // Callbacks run on the main executor. A null or empty title falls back to the app's
            // label.
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
            prompt.authenticate(
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title.orEmpty().ifEmpty { activity.applicationInfo.loadLabel(activity.packageManager) })
                    .setSubtitle(subtitle)
                    .setAllowedAuthenticators(authenticators)
                    .build()
            )
            // Cancelling the caller's coroutine dismisses the system prompt.
            continuation.invokeOnCancellation { prompt.cancelAuthentication() }
        }
    }
}
