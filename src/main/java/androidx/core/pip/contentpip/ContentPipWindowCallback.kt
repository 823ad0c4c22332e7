package androidx.core.pip.contentpip

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window

/**
 * Forwards all window callbacks to [delegate], notifying [onInteraction] on touch and key events.
 */
internal class ContentPipWindowCallback(
    private val delegate: Window.Callback,
    private val onInteraction: () -> Unit
) : Window.Callback by delegate {
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Runs before the delegate, so every touch and key event requests a finish even if the
        // delegate consumes it.
        onInteraction()
        return delegate.dispatchTouchEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        onInteraction()
        return delegate.dispatchKeyEvent(event)
    }
}
