package io.github.dorterix.scrcpyforandroid.widgets

/** The stored layout: comma-separated "id:flag" pairs in button order, flag 1 for a button shown outside the more menu. */
object VirtualButtonActions {
    /**
     * Unknown ids and repeats are dropped; actions the text lacks follow in declaration order,
     * inside the more menu. MORE is always shown outside.
     */
    fun parseStoredLayout(layout: String): List<VirtualButtonItem> {
        val items = layout.split(',').mapNotNull { pair ->
            val (id, flag) = pair.trim().split(':', limit = 2).let { it[0] to it.getOrNull(1) }
            VirtualButtonAction.entries.firstOrNull { it.id == id }
                ?.let { VirtualButtonItem(it, flag == "1" || it == VirtualButtonAction.MORE) }
        }.distinctBy { it.action }
        val missing = VirtualButtonAction.entries
            .filter { action -> items.none { it.action == action } }
            .map { VirtualButtonItem(it, it == VirtualButtonAction.MORE) }
        return items + missing
    }

    fun encodeStoredLayout(items: List<VirtualButtonItem>): String =
        items.joinToString(",") { "${it.action.id}:${if (it.showOutside) 1 else 0}" }

    /** The buttons shown outside, and those in the more menu, each in layout order. */
    fun splitLayout(items: List<VirtualButtonItem>): Pair<List<VirtualButtonAction>, List<VirtualButtonAction>> =
        items.partition { it.showOutside }.let { (outside, more) -> outside.map { it.action } to more.map { it.action } }
}
