package android.core

/** Names of the result lists that have no name of their own. */
class ListNames {
    /** The default name of list [index] (counted from 0). */
    fun nameAt(index: Int): String = Localizer.getString("list.name", index + 1)

    companion object {
        @JvmField
        val defaults = ListNames()
    }
}
