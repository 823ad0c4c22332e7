/*
 * Checks that filterName drops NUL and newline characters and trims the ends, while filterPassword
 * drops the tab and the NUL but keeps every space.
 */
package io.github.dorterix.scrcpyforandroid.password

import org.junit.Assert.assertEquals
import org.junit.Test

class PasswordSanitizerTest {
    @Test
    fun namesAreTrimmedButPasswordsKeepTheirSpaces() {
        assertEquals("Work phone", PasswordSanitizer.filterName("  Work\u0000 phone\n "))
        assertEquals(" 12 34 ", PasswordSanitizer.filterPassword(" 12\t 34\u0000 "))
    }
}
