/*
 * An expression node that always reports kind Column.D, offers the same three actions whatever
 * name is asked for, and resets the angle mode to the default when built; computeFlag decides its
 * flag from a chain of checks.
 */
package android.core

open class CategorizedCondition(node: TreeNode, nBase: NumberBase) : ExpressionNode(node, nBase) {
    private val category = Column.D

    init {
        angleMode = Alignment.DEFAULT
    }

    override fun createKind(): Column {
        return category
    }

    override fun parseActions(name: String?): Array<ActionSpec> {
        return arrayOf<ActionSpec>(ActionSpec.FIRST, ActionSpec.SECOND, ActionSpec.THIRD)
    }

    /**
     * Returns true only when every check passes: decimal base, a first child under baseNode, a
     * non-null result with no negative value and no group, a node from getNodeOrNull, and a
     * placeholder in baseNode; the first failing check returns false.
     */
    override fun computeFlag(): Boolean {
        if (base != NumberBase.DECIMAL) {
            return false
        }
        if (baseNode.firstChild == null) {
            return false
        }
        val annot = result
        if (annot == null) {
            return false
        }
        if (Calculator.CellRules.hasNegativeValue(annot)) {
            return false
        }
        if (Calculator.CellRules.containsGroup(annot)) {
            return false
        }
        val v = getNodeOrNull()
        if (v == null) {
            return false
        }
        if (!Calculator.CellRules.containsPlaceholder(baseNode, true)) {
            return false
        }
        return true
    }
}
