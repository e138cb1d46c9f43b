package android.core

class SortOrderChecker {

    val values: Array<SortOrder>
        get() = SortOrder.availableValues()

    // Two orders are on the same level when the first boundary above each of them is the same one.
    fun isSameLevel(order1: SortOrder, order2: SortOrder): Boolean {
        val orders = SortOrder.groupBoundaries()

        var level1 = -1
        var level2 = -1

        var i = 0
        val len = orders.size
        while (i < len) {
            val order = orders[i]

            if (level1 == -1 && order.ordinal > order1.ordinal) {
                level1 = i
            }

            if (level2 == -1 && order.ordinal > order2.ordinal) {
                level2 = i
            }
            ++i
        }

        return level1 == level2
    }
}
