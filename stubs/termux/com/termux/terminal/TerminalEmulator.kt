// Stand-in for Termux's terminal emulator (com.termux.terminal), which is not served here: only
// the members that the app calls. It keeps the transcript as plain text: CR/LF and backspace are
// applied, other control characters and escape sequences are dropped.
package com.termux.terminal

/** The screen contents of one session, kept as the lines of its transcript. */
class TerminalEmulator {
    private val lines = mutableListOf(StringBuilder())
    private var column = 0
    private var escape = EscapeState.None

    var backgroundColor: Int = 0xFF000000.toInt()
    var foregroundColor: Int = 0xFFFFFFFF.toInt()
    var cursorColor: Int = 0xFFFFFFFF.toInt()

    private enum class EscapeState { None, Escape, Csi, Osc }

    /** Feeds output of the remote side. */
    fun append(bytes: ByteArray, length: Int) {
        String(bytes, 0, length, Charsets.UTF_8).forEach(::process)
    }

    private fun process(char: Char) {
        when (escape) {
            EscapeState.Escape -> escape = when (char) {
                '[' -> EscapeState.Csi
                ']' -> EscapeState.Osc
                else -> EscapeState.None
            }
            EscapeState.Csi -> if (char in '@'..'~') escape = EscapeState.None
            EscapeState.Osc -> if (char == '\u0007') escape = EscapeState.None
            EscapeState.None -> when (char) {
                '\u001b' -> escape = EscapeState.Escape
                '\n' -> {
                    lines += StringBuilder()
                    column = 0
                }
                '\r' -> column = 0
                '\b' -> column = (column - 1).coerceAtLeast(0)
                else -> if (char >= ' ' || char == '\t') {
                    val line = lines.last()
                    if (column < line.length) line.setCharAt(column, char) else line.append(char)
                    column++
                }
            }
        }
    }

    /** The lines written so far, the last one being the cursor's. */
    val transcriptLines: List<String> get() = lines.map { it.toString() }

    /** The whole transcript, trailing blank lines dropped. */
    fun getTranscriptText(): String = transcriptLines.joinToString("\n").trimEnd()

    fun reset() {
        lines.clear()
        lines += StringBuilder()
        column = 0
        escape = EscapeState.None
    }
}
