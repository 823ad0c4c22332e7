/*
 * Content-type function that gives every item a null type.
 */
package io.github.dorterix.scrcpyforandroid.pages

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
