package android.core

/** Selections from lists of detail items. */
object ItemFilters {
    /** The items of [items] whose kind is [kind], in their order. */
    @JvmStatic
    fun filterByKind(items: List<*>?, kind: ItemKind): List<DetailBase> {
        if (items == null) {
            return emptyList()
        }
        return items.filterIsInstance<DetailBase>().filter { it.createKind() == kind }
    }
}
