package io.github.dorterix.scrcpyforandroid.password

import io.github.dorterix.scrcpyforandroid.NativeCoreFacade

/** Types a password into the mirrored device. */
object InjectionController {
    /** Types [chars] as text into the running session and clears them; without a session it fails. */
    suspend fun inject(chars: CharArray) = NativeCoreFacade.scrcpy.injectText(chars)
}
