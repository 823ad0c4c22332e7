// Stand-in for Termux's TerminalViewClient (com.termux.view), which is not served here: only the
// members that the app implements.
package com.termux.view

import android.view.KeyEvent
import android.view.MotionEvent
import com.termux.terminal.TerminalSession

/** What a [TerminalView] asks of its owner. */
interface TerminalViewClient {
    /** Returns the new accumulated scale; 1 starts a new pinch. */
    fun onScale(scale: Float): Float
    fun onSingleTapUp(e: MotionEvent)
    fun shouldBackButtonBeMappedToEscape(): Boolean
    fun shouldEnforceCharBasedInput(): Boolean
    fun shouldUseCtrlSpaceWorkaround(): Boolean
    fun isTerminalViewSelected(): Boolean
    fun copyModeChanged(copyMode: Boolean)
    fun onKeyDown(keyCode: Int, e: KeyEvent, session: TerminalSession): Boolean
    fun onKeyUp(keyCode: Int, e: KeyEvent): Boolean
    fun onLongPress(event: MotionEvent): Boolean
    fun readControlKey(): Boolean
    fun readAltKey(): Boolean
    fun readShiftKey(): Boolean
    fun readFnKey(): Boolean
    fun onCodePoint(codePoint: Int, ctrlDown: Boolean, session: TerminalSession): Boolean
    fun onEmulatorSet()
    fun logError(tag: String?, message: String?)
    fun logWarn(tag: String?, message: String?)
    fun logInfo(tag: String?, message: String?)
    fun logDebug(tag: String?, message: String?)
    fun logVerbose(tag: String?, message: String?)
    fun logStackTraceWithMessage(tag: String?, message: String?, e: Exception?)
    fun logStackTrace(tag: String?, e: Exception?)
}
