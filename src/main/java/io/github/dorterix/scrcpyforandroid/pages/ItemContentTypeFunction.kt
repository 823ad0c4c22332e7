/*
 * Adapts a per-item content-type function to one that takes the item's index.
 */
package io.github.dorterix.scrcpyforandroid.pages

class ItemContentTypeFunction(
    private val typeFn: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = typeFn(items[index])
}
