package io.github.dorterix.scrcpyforandroid.password

/**
 * A saved lock-screen password. [secret] holds the password once it has been decrypted from
 * storage; null when it could not be (the entry is invalidated).
 */
data class PasswordEntry(
    val id: String,
    val name: String,
    val secret: CharArray?,
    val createdWithAuth: PasswordCreatedState,
)

/** Whether authentication was required when the entry was created, and whether that changed since. */
enum class PasswordCreatedState {
    AuthenticatedCreated,
    UnauthenticatedCreated,
    AuthenticatedCreatedModified,
    ;

    val hasAuthenticatedOrigin: Boolean
        get() = this != UnauthenticatedCreated
}
