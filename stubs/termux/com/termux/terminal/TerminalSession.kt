// Stand-in for Termux's TerminalSession (com.termux.terminal), which is not served here: only the
// members that the app calls. Instead of a local process it writes its input to [output].
package com.termux.terminal

/** One terminal: its emulator, and where typed input goes. */
class TerminalSession(private val output: (ByteArray) -> Unit) {
    var emulator: TerminalEmulator = TerminalEmulator()
        private set

    fun write(text: String) = output(text.toByteArray(Charsets.UTF_8))

    /** Sends [codePoint], after ESC when [prependEscape] (Alt held). */
    fun writeCodePoint(prependEscape: Boolean, codePoint: Int) {
        write((if (prependEscape) "\u001b" else "") + String(Character.toChars(codePoint)))
    }

    /** Starts over with an empty screen, keeping the colours. */
    fun reset() {
        val colors = emulator
        emulator = TerminalEmulator().apply {
            backgroundColor = colors.backgroundColor
            foregroundColor = colors.foregroundColor
            cursorColor = colors.cursorColor
        }
    }
}
