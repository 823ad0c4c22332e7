package io.github.dorterix.scrcpyforandroid.pages

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.termux.terminal.TerminalSession
import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.nativecore.AdbSocketStream
import io.github.dorterix.scrcpyforandroid.nativecore.NativeAdbService
import io.github.dorterix.scrcpyforandroid.services.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val DEFAULT_TERMINAL_FONT_SIZE_SP = 14f

/**
 * Same tag as TerminalPageViewClient, so both log under one filter.
 */
private const val LOG_TAG = "TerminalScreen"

/**
 * The Terminal tab: one interactive shell on the connected device (NativeAdbService.openShellStream)
 * shown by a [TerminalSession], the Ctrl/Alt latches of the key bar, and the font size.
 */
class TerminalViewModel : ViewModel() {
    private var stream: AdbSocketStream? = null
    private var readJob: Job? = null

    /** One writer for the session's input, so typed keys reach the shell in the order typed. */
    private val inputWriter = Dispatchers.IO.limitedParallelism(1)

    /** Writes typed input to the shell; it stays on screen across shells. */
    val session = TerminalSession { bytes -> send(bytes) }

    /** Bumped after each piece of shell output; the screen redraws on it. */
    val outputRevision = MutableStateFlow(0)

    var ctrlLatched by mutableStateOf(false)
    var altLatched by mutableStateOf(false)

    /** A latched key went down; its key up clears the latches. */
    var pendingLatchedConsume = false
    var fontSizeSp by mutableFloatStateOf(DEFAULT_TERMINAL_FONT_SIZE_SP)

    val isShellOpen: Boolean get() = stream != null

    /** Opens the shell once, then calls [onReady]; a failure is shown and [onReady] is skipped. */
    fun autoConnectIfNeeded(onReady: () -> Unit) {
        if (isShellOpen) {
            onReady()
            return
        }
        viewModelScope.launch {
            val opened = runCatching { NativeAdbService.openShellStream("", pty = true) }
            opened.onFailure {
                Log.w(LOG_TAG, "shell", it)
                AppRuntime.snackbar(R.string.terminal_snack_session_failed, it.message ?: it.javaClass.simpleName)
            }
            val shell = opened.getOrNull() ?: return@launch
            stream = shell
            readJob = launch { readOutput(shell) }
            onReady()
        }
    }

    private suspend fun readOutput(shell: AdbSocketStream) {
        val buffer = ByteArray(8192)
        val failure = runCatching {
            while (true) {
                val read = withContext(Dispatchers.IO) { shell.inputStream.read(buffer) }
                if (read <= 0) break
                session.emulator.append(buffer, read)
                outputRevision.value++
            }
        }.exceptionOrNull()
        if (stream === shell) {
            failure?.let { AppRuntime.snackbar(R.string.terminal_snack_output_failed, it.message ?: it.javaClass.simpleName) }
            closeShell()
        }
    }

    private fun send(bytes: ByteArray) {
        val shell = stream ?: return
        viewModelScope.launch(inputWriter) {
            runCatching {
                shell.outputStream.write(bytes)
                shell.outputStream.flush()
            }.onFailure {
                AppRuntime.snackbar(R.string.terminal_snack_input_failed, it.message ?: it.javaClass.simpleName)
            }
        }
    }

    fun closeShell() {
        val shell = stream ?: return
        stream = null
        readJob?.cancel()
        runCatching { shell.close() }
    }

    /** Clears the Ctrl/Alt latches after the key they modified. */
    fun consumeLatchedVisualState() {
        ctrlLatched = false
        altLatched = false
        pendingLatchedConsume = false
    }

    fun extractTranscript(terminalSession: TerminalSession = session): String =
        terminalSession.emulator.getTranscriptText()

    /** Hands the current transcript to [onOutput]. */
    fun syncOutput(onOutput: (String) -> Unit) = onOutput(extractTranscript())

    override fun onCleared() = closeShell()
}
