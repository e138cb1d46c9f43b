/*
 * Condition whose kind is ItemKind.f and whose angle mode is set to Policy.DECIMAL at
 * construction.
 */
package android.core

import java.math.BigDecimal

class DecimalNumberInput(root: Node, nBase: BufferSign) :
    CategorizedCondition(root, nBase) {

    private val roundingMode: ItemKind = ItemKind.f

    init {
        angleMode = Policy.DECIMAL
    }

    override fun createKind(): ItemKind {
        return roundingMode
    }

    /**
     * False unless the base check passes and the base node, stripped of a trailing operator when
     * indexed, has no symbol or group and a numeric operand; then negates isInteger on multiply2
     * of that value with bigZero.
     */
    override fun computeFlag(): Boolean {
        if (!super.computeFlag()) return false
        var node = this.baseNode
        if (cellRules.isIndexed(node)) {
            node = cellRules.stripTrailingOperator(node)
        }
        if (cellRules.hasSymbol(node)) return false
        if (cellRules.containsGroup(node)) return false
        val operand = findOperand(node)
        if (!cellRules.isNumber(operand)) return false
        val math = currentSession.getDecimalMath()
        val value: BigDecimal = cellRules.getBigDecimal(operand!!)
        return !DecimalMath.helper.isInteger(
            math.multiply2(value, DecimalMath.helper.bigZero()),
        )
    }
}
