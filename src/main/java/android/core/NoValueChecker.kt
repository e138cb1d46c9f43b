package android.core

/** Tells whether a node holds no value: missing, an empty cell or undefined. */
object NoValueChecker {

    /** Whether [node] holds no value. */
    fun isNoValue(node: Node?): Boolean = CellRules.isEmptyCell(node) || CellRules.isUndefined(node)
}
