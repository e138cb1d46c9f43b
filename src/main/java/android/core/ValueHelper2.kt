/*
 * Evaluates branches to numbers, reads symbol labels, sets a Builder up for exact symbolic work
 * and tests whether a number lies in an inclusive range. The companion object only forwards
 * category checks.
 */
package android.core

import java.math.BigDecimal

class ValueHelper2 {

    /**
     * Literals are evaluated on a copy of builder set to the decimal locale, which leaves the
     * caller's builder unchanged; a result that is not a number gives null. Variable operators
     * give positive infinity and fraction groups give negative infinity.
     */
    fun evaluateNumber(builder: Builder, item: Branch): Double? {
        val logicRules = Calculator
        if (logicRules.isLiteral(item)) {
            val procEngine = builder.copy()
            procEngine.setLocale(Locale2.DECIMAL)
            val res = procEngine.evaluate(item, true)
            return if (logicRules.isNumber(res)) {
                val num = logicRules.getBigDecimal(res)
                num.toDouble()
            } else {
                null
            }
        }
        if (logicRules.isVariableOperator(item)) {
            return Double.POSITIVE_INFINITY
        }
        if (logicRules.isFractionGroup(item)) {
            return Double.NEGATIVE_INFINITY
        }
        return null
    }

    /**
     * Only null, a symbol or a placeholder is accepted and anything else throws INVALID_NAME; null
     * or a placeholder yields the empty label.
     */
    fun getStringValue(target: Branch?): String {
        if (target != null && !Calculator.isSymbol(target) && !Calculator.isPlaceholder(target)) {
            throw CalcException(ErrorCode.INVALID_NAME)
        }
        if (target == null || Calculator.isPlaceholder(target)) {
            return ""
        }
        return (target as ContainerNode).getLabel()!!
    }

    /**
     * Mutates the given builder into exact symbolic mode. With isSocket, opNode must have a child
     * at index 3 that names the variable.
     */
    fun configureEvaluator(builder: Builder, opNode: Branch, isSocket: Boolean) {
        builder.setLocale(Locale2.SYMBOLIC)
        builder.setResultMode(ResultMode.STANDARD)
        builder.setSymbolic(true)
        builder.setKeepFractions(true)
        builder.setKeepRoots(true)
        val validator = Notation.STANDARD
        builder.setInputNotation(validator)
        builder.setOutputNotation(validator)
        builder.setApproximate(false)
        if (isSocket) {
            val vName = this.getStringValue(opNode.getChildAt(3))
            builder.setVariableName(vName)
        }
    }

    /**
     * The lower bound comes from DecimalMath.helper.getTwoHundred and the upper bound from
     * Category.getUpperBound; both are inclusive.
     */
    fun isInRange(node: Branch?): Boolean {
        val lower = DecimalMath.helper.getTwoHundred()
        val upper = Category.getUpperBound()
        return this.isWithin(node, lower, upper)
    }

    /**
     * Null or non-number nodes give false, and significantDigits must also hold. compareTo ignores
     * scale, so a value of 2.00 counts as equal to a bound of 2.0.
     */
    fun isWithin(node: Branch?, lower: BigDecimal, upper: BigDecimal): Boolean {
        if (node != null && Calculator.isNumber(node)) {
            val dataVal = Calculator.getBigDecimal(node)
            val math = DecimalMath.helper
            if (math.significantDigits(dataVal) &&
                dataVal.compareTo(lower) >= 0 &&
                dataVal.compareTo(upper) <= 0
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Every method here delegates: seven call category.contains, the ValueReader overload calls
     * reader.isInRange, and the NodeCategory overload calls NodeMatch.matches.
     */
    companion object {
        /** Whether [node] is of [category]. */
        @JvmStatic
        fun matches(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun checkInRange(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] has a finite real value. */
        @JvmStatic
        fun checkInRange(reader: Category.ValueReader, node: Node?): Boolean = reader.isInRange(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun isCategory(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun hasCategory(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun isInCategory(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun belongsTo(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of [category]. */
        @JvmStatic
        fun matchesCategory(category: Category, node: Node?): Boolean = category.contains(node)

        /** Whether [node] is of the node category [category]. */
        @JvmStatic
        fun matchesCategory(category: NodeCategory, node: Node?): Boolean = NodeMatch.matches(category, node)
    }
}
