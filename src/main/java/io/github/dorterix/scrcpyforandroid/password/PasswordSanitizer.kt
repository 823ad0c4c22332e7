/*
 * Strips ISO control characters from names and passwords; only names are also trimmed of
 * surrounding whitespace.
 */
package io.github.dorterix.scrcpyforandroid.password

object PasswordSanitizer {
    fun filterName(input: String): String = input
        .filterNot { it.isISOControl() }
        .replace('\u0000', ' ')
        .trim()

    fun filterPassword(input: String): String = input
        .filterNot { it.isISOControl() }
        .filterNot { it == '\u0000' }
}
