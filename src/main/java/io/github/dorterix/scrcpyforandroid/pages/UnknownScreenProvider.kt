/*
 * Fallback that throws IllegalStateException naming whatever screen it receives.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal object UnknownScreenProvider : (Any?) -> Nothing {
    override fun invoke(screen: Any?): Nothing {
        error("Unknown screen $screen")
    }
}
