package android.core

// Item that invalidates a table's header cells. It is active while the table's
// current expression uses the given filter.

class InvalidationObserver(
    // Table whose header cells are invalidated
    @JvmField val owner: TableView, @JvmField val target: Filter
) : ActivatableItem() {
    // Active only if the table's expression uses the target filter
    override fun isActive(): Boolean {
            return owner.getSettingsOrDefault().getFlavor() == target
        }

    // Invalidates every header cell of the table
    override fun refresh() {
        for (cell in owner.headerCells) {
            cell.invalidate()
        }
    }
}
