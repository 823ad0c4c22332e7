package io.github.dorterix.scrcpyforandroid.password

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

/** Types a password into the mirrored device. */
object InjectionController {
    /** There is no mirroring session to type into yet, so this fails. */
    suspend fun inject(chars: CharArray) {
        chars.fill('\u0000')
        throw IllegalStateException(AppRuntime.stringResource(R.string.vm_session_disconnected))
    }
}
