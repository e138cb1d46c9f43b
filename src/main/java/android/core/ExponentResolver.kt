/*
 * Works out the integer degree tied to an expression node: inside a subtraction, the exponent of
 * the one power term holding the symbol; otherwise, the degree of a root. Numeric degrees pass
 * through toSmallInt, and any accepted result lies from 2 to 20; -1 means the node does not fit.
 * extractValue reads a power's or root's operand as an Interval2, either a number split by the
 * session settings or a fraction's numerator and denominator. findRootInfo accepts square, cube
 * and nth roots as they are and rebuilds a POWER node into root info from its operand.
 */
package android.core

import app.hiperengine.math.detail.RootDetail.Companion.RootDetailInfo
import java.math.BigDecimal

class ExponentResolver {

    fun resolveExponent(node: Node): Int {
        val rules = Calculator.CellRules
        // Each child must be an exponentiation whose last operand is the symbol, or contain no
        // symbol at all; a symbol anywhere else gives -1.
        if (rules.isSubtraction(node)) {
            var symbolContainer: ContainerNode? = null
            val childCount = node.childCount
            for (i in 0 until childCount) {
                val child = node.getChildAt(i)
                val cellRules = Calculator.CellRules
                if (cellRules.isOperator(child, Flag.EXPONENTIATION.code())) {
                    val operator = child as ContainerNode
                    val lastOperand = cellRules.getLastOperand(operator)
                    if (cellRules.isSymbol(lastOperand)) {
                        // Only a single power term may hold the symbol.
                        if (symbolContainer != null) {
                            return -1
                        }
                        symbolContainer = operator
                    } else if (cellRules.containsSymbol(child)) {
                        return -1
                    }
                } else if (cellRules.containsSymbol(child)) {
                    return -1
                }
            }
            // A subtraction with no symbol power has no degree.
            if (symbolContainer == null) {
                return -1
            }
            // SQUARE and CUBE give 2 and 3 directly; any other power needs a numeric operand,
            // whose extracted base goes through toSmallInt, e.g. 4 gives 4.
            val type = symbolContainer.getType()
            if (type == Flag.SQUARE) {
                return 2
            } else if (type == Flag.CUBE) {
                return 3
            } else {
                val operand = rules.operandOf(symbolContainer)
                if (rules.isNumber(operand)) {
                    val value = extractValue(symbolContainer) ?: return -1
                    val bigDecimal = value.base
                    return toSmallInt(bigDecimal)
                }
            }
            return -1
        }
        // Outside a subtraction, the node must describe a root, and the degree comes from the root
        // info's node.
        val rootDetailInfoWrap = findRootInfo(node)
        if (rootDetailInfoWrap == null) {
            return -1
        }
        // When that node is not a ContainerNode, type2 is null and the result falls through to -1.
        val type2 = (rootDetailInfoWrap.node as? ContainerNode)?.getType()
        if (type2 == Flag.SQUARE_ROOT) {
            return 2
        }
        if (type2 == Flag.CUBE_ROOT) {
            return 3
        }
        if (type2 == Flag.NTH_ROOT) {
            val value2 = extractValue(rootDetailInfoWrap.node as ContainerNode) ?: return -1
            val bigDecimal2 = value2.base
            return toSmallInt(bigDecimal2)
        }
        return -1
    }

    /**
     * Accepts only values that pass significantDigits and lie above 1 and at most 20, e.g. 3 gives
     * 3 while 1 or 21 give -1.
     */
    fun toSmallInt(bigDecimal: BigDecimal?): Int {
        val roundOperator = HighPrecisionMath.helper
        if (bigDecimal == null || !roundOperator.significantDigits(bigDecimal)) {
            return -1
        }
        val decimal = bigDecimal!!
        if (decimal <= BigDecimal.ONE || decimal > BigDecimal.valueOf(20L)) {
            return -1
        }
        return decimal.toInt()
    }

    /**
     * Looks at the operand's first child when there is one, then accepts only a number or a
     * FRACTION pair; a CalcException from split, or any other shape, yields null.
     */
    fun extractValue(node: ContainerNode): Interval2? {
        val rules = Calculator.CellRules
        var operand = rules.operandOf(node)
        val first = operand.firstChild
        if (first != null) {
            operand = first
        }
        if (!rules.isNumber(operand) && !rules.isPairOperation(operand)) {
            return null
        }
        if (rules.isNumber(operand)) {
            val bigDecimal = rules.getBigDecimal(operand)
            val parser = SessionController.getInstance()!!
            val settings = parser.getSettings()
            try {
                return settings.split(bigDecimal, false)
            } catch (e: CalcException) {
                return null
            }
        } else if (operand.getKind() != ErrorCode.FRACTION) {
            return null
        } else {
            // A fraction yields its numerator and denominator, e.g. 3/2 gives Interval2(3, 2).
            return Interval2(rules.getBigDecimal(rules.numeratorOf(operand)), rules.getBigDecimal(rules.denominatorOf(operand)))
        }
    }

    /** The root the node [node] is (see [findRootInfo]). */
    fun findInfo(node: Node): RootDetailInfo? = findRootInfo(node)

    fun findRootInfo(node: Node): RootDetailInfo? {
        val rules = Calculator.CellRules
        val simplifyNegation = rules.simplifyNegation(node)
        if (!rules.isFunction(simplifyNegation)) {
            return null
        }
        val function = simplifyNegation as ContainerNode
        val type = function.getType()
        if (type != Flag.SQUARE_ROOT && type != Flag.CUBE_ROOT && type != Flag.NTH_ROOT) {
            // A POWER becomes root info whose node joins a copy of its last operand with a number
            // built from value.next(); the flag is true here and false for plain roots.
            if (type == Flag.POWER) {
                val lastOperand = rules.getLastOperand(function)
                val value = extractValue(function) ?: return null
                val nextValue = value.next()
                val copy = lastOperand.copy(true)
                val numberNode = rules.sequenceOf(nextValue)
                val joinWith = rules.joinWith(copy, numberNode)
                return RootDetailInfo(joinWith, true)
            }
            return null
        }
        return RootDetailInfo(function, false)
    }
}
