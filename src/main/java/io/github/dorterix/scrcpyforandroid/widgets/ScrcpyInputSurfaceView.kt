/*
 * Carries the session's video surface and routes soft-keyboard and hardware key input to a
 * pluggable callback object. The view reports itself as a focusable text editor so an input method
 * can attach. Its input connection forwards committed text, deletions and key events to
 * inputCallbacks. While no callbacks are set, each call reports the input as not taken.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

/**
 * The surface the session's video is drawn into; it also takes the soft keyboard's input and hands
 * it to [inputCallbacks].
 */
class ScrcpyInputSurfaceView(context: Context) : SurfaceView(context) {
    /** Each returns whether it took the input. */
    interface InputCallbacks {
        fun handleKeyEvent(event: KeyEvent): Boolean
        fun handleCommitText(text: CharSequence): Boolean
        fun handleDeleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean
    }

    var inputCallbacks: InputCallbacks? = null

    init {
        isFocusable = true
        // Focus in touch mode lets a tap focus the view so the soft keyboard can be shown for it.
        isFocusableInTouchMode = true
    }

    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // These flags keep the input method from switching to its fullscreen extract editor, which
        // would cover the video.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // The false argument makes this a plain connection without an editable buffer, so text
        // goes straight to the callbacks.
        return object : BaseInputConnection(this, false) {
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean =
                inputCallbacks?.handleCommitText(text) ?: false

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean =
                inputCallbacks?.handleDeleteSurroundingText(beforeLength, afterLength) ?: false

            override fun sendKeyEvent(event: KeyEvent): Boolean = inputCallbacks?.handleKeyEvent(event) ?: false
        }
    }

    /**
     * The callbacks see each key first; a key they do not take goes through normal view dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        inputCallbacks?.handleKeyEvent(event) == true || super.dispatchKeyEvent(event)
}
