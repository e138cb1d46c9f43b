package android.core

/**
 * The catalog of unit conversions: the groups of units ([NamedItems] of [ValueCell]s) that the conversion screens list.
 * The program holds no unit tables, so the catalog starts empty; groups are added with [addGroup].
 */
object ConversionCatalog {
    private val groups: MutableList<NamedItems> = ArrayList()

    /** Adds a group of units to the catalog. */
    @JvmStatic
    fun addGroup(group: NamedItems) {
        groups.add(group)
    }

    /** The groups, in the order of the list of conversions. */
    @JvmStatic
    fun getConversions(): List<Any?> = groups

    @JvmStatic
    fun getItems(): List<Any?> = groups

    @JvmStatic
    fun getGroups(): List<Any?> = groups

    @JvmStatic
    fun getItemList(): List<Any?> = groups

    /** Index of the group named [name], or -1. */
    @JvmStatic
    fun indexOfName(name: String?): Int = groups.indexOfFirst { it.name == name }

    /** The unit named [name] in any group. */
    @JvmStatic
    fun findByName(name: String): ValueCell {
        for (group in groups) {
            for (unit in group.items) {
                if (unit.name == name) return unit
            }
        }
        throw NoSuchElementException(name)
    }

    /** The unit named [name] in any group. */
    @JvmStatic
    fun getValueCell(name: String): ValueCell = findByName(name)
}
