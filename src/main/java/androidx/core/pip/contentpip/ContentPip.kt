@file:JvmName("ContentPip")

package androidx.core.pip.contentpip

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Enables Picture-in-Picture (PiP) on the current activity upon user navigation to home,
 * or other applications.
 *
 * Once enabled, the pip logic is triggered when the user leaves the activity, e.g. by hitting
 * the "home" button. Touch and key events, resuming the activity or finishing it request the
 * content PiP to finish through [ContentPipManager.requestFinish].
 *
 * @param callback the [ContentPipCallback] that will be used to attach a content view in PiP
 * @return a [ContentPipToken] to identify this [ContentPipCallback] instance.
 */
fun ComponentActivity.enablePipOnAppSwitch(
    callback: ContentPipCallback,
): ContentPipToken {
    val userLeaveListener = Runnable {
        val forceEnter = callback.onInitContentPip()
        // Fallback is triggered only when onInitContentPip returns true.
        if (forceEnter) {
            ContentPipManager.triggerFallback(this, callback)
        }
    }
    addOnUserLeaveHintListener(userLeaveListener)

    val mainHandler = Handler(Looper.getMainLooper())
    val forceLeaveListener = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Finish is requested 200 ms after resume on the main thread, not inside the
                // lifecycle callback.
                mainHandler.postDelayed({ ContentPipManager.requestFinish() }, 200L)
            }

            Lifecycle.Event.ON_DESTROY -> {
                // ON_DESTROY also arrives when the activity is recreated for a configuration
                // change; only a real finish ends the content PiP.
                if (isFinishing) {
                    ContentPipManager.requestFinish()
                }
            }

            else -> {}
        }
    }
    lifecycle.addObserver(forceLeaveListener)

    // Throws if the window has no callback. The original is kept in the token so
    // disablePipOnAppSwitch can put it back.
    val originalWindowCallback = window.callback!!
    window.callback = ContentPipWindowCallback(
        originalWindowCallback,
        onInteraction = { ContentPipManager.requestFinish() }
    )
    // The token holds the exact instances registered here, because removal needs the same
    // references.
    return ContentPipToken(userLeaveListener, forceLeaveListener, originalWindowCallback)
}

/**
 * Unregisters the [ContentPipCallback] identified by the passed [ContentPipToken]
 *
 * @param contentPipToken the [ContentPipToken] identifying the callback that should be unregistered.
 */
fun ComponentActivity.disablePipOnAppSwitch(contentPipToken: ContentPipToken) {
    removeOnUserLeaveHintListener(contentPipToken.onUserLeaveHintListener)
    lifecycle.removeObserver(contentPipToken.lifecycleObserver)
    window.callback = contentPipToken.originalWindowCallback
}
