/*
 * Bridges the terminal view to the view model. Taps open the shell, and pinches step the font
 * size. Modifier reads come from the view model's Ctrl/Alt latches. Latches clear in two ways: a
 * key down while latched marks them pending and the following key up clears them, while a typed
 * code point clears them at once. Every key hook returns false, leaving the handling to the view.
 * Log calls go to Android Log under a fallback tag.
 */
package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import com.termux.terminal.TerminalSession
import com.termux.view.TerminalView
import com.termux.view.TerminalViewClient

/**
 * Used whenever the view passes a null tag.
 */
private const val LOG_TAG = "TerminalScreen"

/**
 * 终端视图客户端：处理点击、按键、字体缩放等交互。
 */
internal class TerminalPageViewClient(
    private val viewModel: TerminalViewModel,
    private val density: Density,
    private val terminalViewState: MutableState<TerminalView?>,
    private val onOutputChange: (String) -> Unit,
) : TerminalViewClient {
    // 单指点击时打开 shell 会话。
    override fun onSingleTapUp(e: MotionEvent) =
        openShellSession(viewModel, terminalViewState, true)

    override fun shouldBackButtonBeMappedToEscape(): Boolean = false

    override fun shouldEnforceCharBasedInput(): Boolean = false

    override fun shouldUseCtrlSpaceWorkaround(): Boolean = false

    override fun isTerminalViewSelected(): Boolean = true

    // 捏合超过阈值时调整字号并重置缩放系数。
    override fun onScale(scale: Float): Float = when {
        // The two thresholds are reciprocal: 0.9259259 is 1/1.08, so pinching out or in by the
        // same ratio each makes one step.
        scale >= 1.08f -> {
            adjustFontSize(
                viewModel = viewModel,
                density = density,
                terminalViewState = terminalViewState,
                direction = 1f,
            ).also { newSize ->
                showFontSizeSnackbar(
                    viewModel = viewModel,
                    density = density,
                    terminalViewState = terminalViewState,
                    sizeSp = newSize
                )
            }
            // Returning 1 after a step means the next step must again cross a full threshold from
            // a neutral factor.
            1f
        }

        scale <= 0.9259259f -> {
            adjustFontSize(
                viewModel = viewModel,
                density = density,
                terminalViewState = terminalViewState,
                direction = -1f,
            ).also { newSize ->
                showFontSizeSnackbar(
                    viewModel = viewModel,
                    density = density,
                    terminalViewState = terminalViewState,
                    sizeSp = newSize
                )
            }
            1f
        }

        else -> {
            // Between the thresholds, for example 1.05, the factor is returned unchanged, so the
            // pinch keeps building toward a step.
            scale
        }
    }

    // 长按不消费事件。
    override fun onLongPress(event: MotionEvent): Boolean = false

    // 将 Ctrl/Alt 锁定状态送入终端转义逻辑。
    override fun readControlKey(): Boolean = viewModel.ctrlLatched

    override fun readAltKey(): Boolean = viewModel.altLatched

    override fun readShiftKey(): Boolean = false

    override fun readFnKey(): Boolean = false

    // 快捷键按下时标记待消费，等 keyUp 后统一清状态。
    override fun onKeyDown(keyCode: Int, e: KeyEvent, session: TerminalSession): Boolean {
        // Only a real ACTION_DOWN with a latch on sets the pending flag. The latches stay set
        // until the key comes up.
        if (
            e.action == KeyEvent.ACTION_DOWN &&
            (viewModel.ctrlLatched || viewModel.altLatched)
        ) {
            viewModel.pendingLatchedConsume = true
        }
        return false
    }

    override fun onKeyUp(keyCode: Int, e: KeyEvent): Boolean {
        // Clears Ctrl, Alt and the pending flag together. A key up without the pending flag
        // changes nothing.
        if (e.action == KeyEvent.ACTION_UP && viewModel.pendingLatchedConsume) {
            viewModel.consumeLatchedVisualState()
        }
        return false
    }

    // 输入字符时一次性消费 latched 状态。
    override fun onCodePoint(
        codePoint: Int,
        ctrlDown: Boolean,
        session: TerminalSession
    ): Boolean {
        // Any one of the three flags triggers a full clear, so a latch applies to a single typed
        // character.
        if (
            viewModel.ctrlLatched ||
            viewModel.altLatched ||
            viewModel.pendingLatchedConsume
        ) {
            viewModel.consumeLatchedVisualState()
        }
        return false
    }

    override fun copyModeChanged(copyMode: Boolean) {}

    // Emulator 准备好后统一同步输出与 cursor blinker。
    override fun onEmulatorSet() {
        // Each time an emulator is attached, the cursor blinker is set to 500 and started. Then
        // the transcript is pushed to the output callback.
        terminalViewState.value?.setTerminalCursorBlinkerRate(500)
        terminalViewState.value?.setTerminalCursorBlinkerState(true, true)
        viewModel.syncOutput { onOutputChange(it) }
    }

    override fun logError(tag: String?, message: String?) {
        // A null tag falls back to LOG_TAG and a null message to an empty string. The same holds
        // for the four hooks below.
        Log.e(tag ?: LOG_TAG, message ?: "")
    }

    override fun logWarn(tag: String?, message: String?) {
        Log.w(tag ?: LOG_TAG, message ?: "")
    }

    override fun logInfo(tag: String?, message: String?) {
        Log.i(tag ?: LOG_TAG, message ?: "")
    }

    override fun logDebug(tag: String?, message: String?) {
        Log.d(tag ?: LOG_TAG, message ?: "")
    }

    override fun logVerbose(tag: String?, message: String?) {
        Log.v(tag ?: LOG_TAG, message ?: "")
    }

    override fun logStackTraceWithMessage(
        tag: String?,
        message: String?,
        e: Exception?
    ) {
        // Unlike the plain hooks, the message is passed as is, with the exception attached.
        Log.e(tag ?: LOG_TAG, message, e)
    }

    override fun logStackTrace(tag: String?, e: Exception?) {
        // The exception's own message is the log text. A null exception gives a null message.
        Log.e(tag ?: LOG_TAG, e?.message, e)
    }
}
