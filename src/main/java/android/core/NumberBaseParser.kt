/*
 * NumberBaseParser is an ExpressionNode that reports kind ItemKind.b and offers the same three
 * action types for any input string. It starts with angle mode Policy.STANDARD. computeFlag
 * decides from the base, the base node and the resolved node.
 */
package android.core

class NumberBaseParser(node: Node, nBase: NumberBase) : ExpressionNode(node, nBase) {
    private val outputType: ItemKind = ItemKind.b

    override fun createKind(): ItemKind {
        return outputType
    }

    override fun parseActions(s: String?): Array<Type> {
        return arrayOf(Type.PRIMARY, Type.SECONDARY, Type.TERTIARY)
    }

    /**
     * True only when the base is DEFAULT, the base node has a first child, its root isn't locked,
     * and getNodeOrNull yields a numeric or convertible node. A CalcException during that lookup
     * counts as false.
     */
    override fun computeFlag(): Boolean {
        if (base != NumberBase.DEFAULT) {
            return false
        }
        val current = baseNode
        if (current.getFirstChild() == null) return false
        if (Calculator.isLocked(current.getRootNode())) {
            return false
        }
        val parent: Node?
        try {
            parent = getNodeOrNull()
        } catch (ex: CalcException) {
            return false
        }
        return parent != null && (Calculator.isNumeric(parent) || Calculator.isConvertible(parent))
    }

    init {
        angleMode = Policy.STANDARD
    }
}
