/*
 * Models a division node that can be shown as a quotient plus a remainder. ensureCached sorts the
 * base node into NUMERIC, SYMBOLIC or NONE, using dividend and runWork to fetch the resolved
 * operands. loadNode then fills quotient and remainder, either by decimal modulo or by the
 * session's divide, and returns the quotient. createCachedNode simplifies both results, so
 * loadNode has to run first.
 */
package android.core

import java.math.RoundingMode

class DivisionNode(node: TreeNode, nBase: BufferSign) : BaseItem(node, nBase) {

    // region class properties
    val type = ItemKind.l
    override fun createKind(): ItemKind {
        return type
    }
    // endregion

    /**
     * Zjednoduší podíl a zbytek a uloží je jako výsledek
     */
    override fun createCachedNode(): TreeNode {
        // A fresh resolver with all default settings simplifies both parts. The !! calls throw if
        // loadNode has not set quotient and remainder beforehand.
        val resolved = Resolver(currentSession,BufferSign.DEFAULT, Policy.DEFAULT, Filter.DEFAULT,Sort.DEFAULT, AngleUnit.DEFAULT)
        simplifiedQuotient = resolved.simplify(quotient!!)
        simplifiedRemainder = resolved.simplify(remainder!!)
        resultList = arrayListOf(simplifiedQuotient!!, simplifiedRemainder!!)
        return simplifiedQuotient!!
    }

    /**
     * Picks the strategy by checking, in order: signs, node shape, operand presence, whether both
     * operands are numbers, then key match and divisibility.
     */
    fun ensureCached(): DivisionKind {
        val dividendNode = baseNode.firstChild ?: return DivisionKind.NONE
        val divisor = dividendNode
        // A negative value in the node or in its first child rules out the quotient-with-remainder
        // form.
        if (Calculator.CellRules.hasNegativeValue(baseNode) || Calculator.CellRules.hasNegativeValue(divisor)) {
            return DivisionKind.NONE
        }
        // Only a two-operand sequence whose first operator is DIVIDE, or a function container of
        // type DIV_FUNCTION, qualifies. Every other node shape yields NONE.
        if (Calculator.CellRules.isSequence(baseNode)) {
            val sequence = baseNode as Sequence
            if (sequence.childCount != 2) {
                return DivisionKind.NONE
            }
            if (sequence.getOperator(0) != Flag.DIVIDE) {
                return DivisionKind.NONE
            }
        } else if (Calculator.CellRules.isFunction(baseNode)) {
            val containerNode = baseNode as ContainerNode
            if (containerNode.type != Flag.DIV_FUNCTION) {
                return DivisionKind.NONE
            }
        } else {
            return DivisionKind.NONE
        }
        val dividerNode = runWork()
        val dividendNode2 = dividend
        if (dividerNode == null || dividendNode2 == null) {
            return DivisionKind.NONE
        }
        if (Calculator.CellRules.isNumber(dividerNode) && Calculator.CellRules.isNumber(dividendNode2)) {
            return DivisionKind.NUMERIC
        }
        val builder = currentSession
        val solver = Solver(currentSession)
        val dividendKey = solver.computeKey(dividendNode2)
        val divisorKey = solver.computeKey(dividerNode)
        // A null dividend key, or keys that differ, means no symbolic division is attempted.
        if (dividendKey == null || dividendKey != divisorKey) {
            return DivisionKind.NONE
        }
        if (!builder.isDivisible(dividendNode2, dividerNode, false)) {
            return DivisionKind.NONE
        }
        return DivisionKind.SYMBOLIC
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun parseActions(input: String?): Array<Type> {
        return arrayOf(Type.DISPLAY, Type.DEFAULT, Type.DETAIL)
    }

    /**
     * Returns the quotient for the chosen kind. It returns null when no division applies, when an
     * operand is missing, or when CalcException is thrown, which also clears both fields.
     */
    override fun loadNode(): TreeNode? {
        val result = ensureCached()
        if (result == DivisionKind.NONE) {
            return null
        }
        try {
            val dividendNode = dividend
            val divisor = runWork()
            if (result == DivisionKind.NUMERIC) {
                if (dividendNode == null || divisor == null) {
                    return null
                }
                val decimalMath = DecimalMath.helper
                val toBigDecimal = Calculator.CellRules.getBigDecimal(dividendNode)
                val decimalDivisor = Calculator.CellRules.getBigDecimal(divisor)
                // Operands with more than three decimal places are rejected, because rounding down
                // to scale 3 must leave each value unchanged. For example, 7.25 passes while
                // 7.2501 returns null.
                if (decimalMath.roundToScale(
                        toBigDecimal,
                        3,
                        RoundingMode.DOWN
                    ).compareTo(toBigDecimal) != 0 || decimalMath.roundToScale(
                        decimalDivisor,
                        3,
                        RoundingMode.DOWN
                    ).compareTo(
                        decimalDivisor
                    ) != 0
                ) {
                    return null
                }
                // The remainder comes from modulo, and the quotient from dividing the dividend
                // minus the remainder. For 17 and 5 with a remainder of 2, the quotient is 15 / 5
                // = 3.
                val decimalRemainder = DecimalMath.helper.instance.modulo(toBigDecimal, decimalDivisor)
                remainder =
                    Calculator.CellRules.createNumber(decimalRemainder, false)
                quotient =
                    Calculator.CellRules.createNumber(
                        DecimalMath.helper.instance.divide2(
                            toBigDecimal.subtract(decimalRemainder),
                            decimalDivisor
                        ), false
                    )
            }
            if (result == DivisionKind.SYMBOLIC) {
                val divide = currentSession.divide(dividendNode!!, divisor!!, null, false)
                if (divide == null) {
                    return null
                }
                quotient = divide.quotient
                remainder = divide.getRemainder()
            }
            pageList = arrayListOf(quotient!!, remainder!!)
            return quotient
        } catch (e: CalcException) {
            quotient = null
            remainder = null
            return null
        }
    }

    /**
     * Returns the resolved second operand, unwrapping a wrapper container to its last operand. A
     * node that is neither a Sequence nor a ContainerNode is reported through Checks.fail and
     * gives null.
     */
    fun runWork(): TreeNode? {
        val secondOperand: TreeNode
        if (baseNode is Sequence) {
            secondOperand = (baseNode as Sequence).operandAt(1).firstChild!!
        } else if (baseNode is ContainerNode) {
            secondOperand = (baseNode as ContainerNode).getChildAt2(1).firstChild!!
        } else {
            Checks.fail("Chybný uzel:$baseNode")
            return null
        }
        var result = secondOperand
        if (Calculator.CellRules.isWrapper(result)) {
            result = Calculator.CellRules.getLastOperand(result as ContainerNode)
        }
        return resolveNode(result)
    }

    /**
     * True only when both results exist and the remainder is not zero, so 17 / 5 gives true and 15
     * / 5 gives false.
     */
    override fun computeFlag(): Boolean {
        val remainder = remainder ?: return false
        if (quotient == null) {
            return false
        }
        return !Calculator.CellRules.isZero(remainder)
    }

    /**
     * Resolved first operand, found the same way as in runWork but at index 0.
     */
    val dividend: TreeNode?
        get() {
            val firstOperand: TreeNode
            if (baseNode is Sequence) {
                firstOperand = (baseNode as Sequence).operandAt(0).firstChild!!
            } else if (baseNode is ContainerNode) {
                firstOperand = (baseNode as ContainerNode).getChildAt2(0).firstChild!!
            } else {
                Checks.fail("Chybný uzel:$baseNode")
                return null
            }
            var result = firstOperand
            if (Calculator.CellRules.isWrapper(result)) {
                result = Calculator.CellRules.getLastOperand(result as ContainerNode)
            }
            return resolveNode(result)
        }

    // region class properties
    var quotient: TreeNode? = null
    /**
     * Written only by createCachedNode, from the quotient that loadNode produced.
     */
    var simplifiedQuotient: TreeNode? = null
    /**
     * Set together with quotient by loadNode, and cleared with it when CalcException is caught.
     */
    var remainder: TreeNode? = null
    var simplifiedRemainder: TreeNode? = null
    // endregion
}
