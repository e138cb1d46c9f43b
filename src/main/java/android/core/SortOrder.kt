package android.core

/** Commands of the text-selection menu, in menu order; a divider separates the groups. */
enum class SortOrder {
    CUT,
    COPY,
    PASTE,
    SELECT_ALL,
    UNDO,
    REDO;

    companion object {
        /** The commands after which the selection handles snap back into place. */
        @JvmField
        val items: Set<SortOrder> = setOf(CUT, COPY, PASTE, UNDO, REDO)

        @JvmStatic
        fun availableValues(): Array<SortOrder> = values()

        /** The first command of each group after the first. */
        @JvmStatic
        fun groupBoundaries(): Array<SortOrder> = arrayOf(SELECT_ALL, UNDO)

        @JvmStatic
        fun sameGroup(first: SortOrder, second: SortOrder): Boolean = SortOrderChecker().isSameLevel(first, second)
    }
}
