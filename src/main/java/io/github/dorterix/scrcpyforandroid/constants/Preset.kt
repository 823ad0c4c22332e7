/*
 * Wraps an ordered list of comparable options and maps any value to its index, exact or nearest.
 */
package io.github.dorterix.scrcpyforandroid.constants

class Preset<T : Comparable<T>>(
    val values: List<T>,
) {
    val lastIndex: Int get() = values.lastIndex
    val size: Int get() = values.size
    val indices: IntRange get() = values.indices

    operator fun get(index: Int) = values[index]

    /** 匹配下标 不在列表中时返回最接近的 默认0 */
    fun indexOfOrNearest(value: T): Int {
        values.indexOf(value).takeIf { it >= 0 }?.let { return it }
        // Numbers pick the smallest distance, earliest on ties (14 in [10,20] gives 0); other
        // types pick the first smaller entry, else 0.
        return values.withIndex().minByOrNull { (_, it) ->
            if (it is Number && value is Number)
                kotlin.math.abs(it.toDouble() - value.toDouble())
            else if (it > value) 1.0
            else -1.0
        }?.index ?: 0
    }
}
