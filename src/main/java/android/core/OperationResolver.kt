/*
 * Computes results of operations whose operands may be infinite, sorting each operand with
 * isVariableOperator and isFractionGroup and returning a fixed node per combination. An operand
 * matching neither predicate is treated as finite, and toDecimal reduces it through the host to a
 * BigDecimal; its sign or its size against zero and one picks the branch. Results are zeroValue (a
 * bare INFINITY operator node), infinity (MINUS over an INFINITY operator), or duplicates of the
 * simplifier's one, negOne, zero or true nodes. Combinations with no defined result throw
 * CalcException, and some cases first require host.isComplexEnabled.
 */
package android.core

import java.math.BigDecimal

/**
 * Resolves unary and binary operations whose operands may be infinite.
 */
class OperationResolver(val host: Evaluator2) {
    /**
     * Only a variable-operator operand succeeds, giving zeroValue; a fraction-group operand throws
     * DOMAIN_ERROR, and any finite or undefined operand throws UNDEFINED.
     */
    fun factorial(x: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x)) throw CalcException(ErrorCode.UNDEFINED)
        if (simplifier.isVariableOperator(x)) {
            return zeroValue()
        }
        if (simplifier.isFractionGroup(x)) {
            throw CalcException(ErrorCode.DOMAIN_ERROR)
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * After the undefined check the result is whatever sqrt returns, including its complex-mode
     * DOMAIN_ERROR for a fraction group.
     */
    fun tangent(x: TreeNode): TreeNode {
        if (ExpressionSimplifier2.instance.isUndefined(x)) throw CalcException(ErrorCode.UNDEFINED)
        return sqrt(x)
    }

    /**
     * Same undefined check and sqrt delegation as tangent.
     */
    fun logUnary(x: TreeNode): TreeNode {
        if (ExpressionSimplifier2.instance.isUndefined(x)) throw CalcException(ErrorCode.UNDEFINED)
        return sqrt(x)
    }

    /**
     * The argument is never inspected: real mode throws DOMAIN_ERROR and complex mode returns
     * zeroValue.
     */
    fun reciprocal(x: TreeNode): TreeNode {
        if (!host.isComplexEnabled()) {
            throw CalcException(ErrorCode.DOMAIN_ERROR)
        }
        return zeroValue()
    }

    /**
     * Same complex-mode gate and result as reciprocal.
     */
    fun zeroIfComplex(param: TreeNode): TreeNode {
        if (!host.isComplexEnabled()) {
            throw CalcException(ErrorCode.DOMAIN_ERROR)
        }
        return zeroValue()
    }

    fun identityZero(node: TreeNode): TreeNode {
        return zeroValue()
    }

    /**
     * Builds the INFINITY operator node; infinity() places the same operator under a MINUS node.
     */
    fun zeroValue(): TreeNode {
        return ExpressionSimplifier2.instance.createOperatorNode(Flag.INFINITY)
    }

    fun rootOf(x: TreeNode, n: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x) || simplifier.isUndefined(n)) throw CalcException(ErrorCode.UNDEFINED)
        val xVar = simplifier.isVariableOperator(x)
        val xGroup = simplifier.isFractionGroup(x)
        val yVar = simplifier.isVariableOperator(n)
        val yGroup = simplifier.isFractionGroup(n)
        // For a finite x, an |x| below one, equal to one or above one each selects a different
        // rule for the class of n.
        if (!xVar && !xGroup) {
            val xDec = toDecimal(x)
            if (BigDecimal.ZERO == xDec && (yVar || yGroup)) {
                throw CalcException(ErrorCode.INDETERMINATE)
            } else if (xDec.abs().compareTo(BigDecimal.ONE) < 0) {
                return if (yVar) {
                    simplifier.one.duplicate(false)
                } else if (yGroup) {
                    if (xDec.signum() > 0) zeroValue() else infinity()
                } else if (yVar) {
                    simplifier.one.duplicate(false)
                } else {
                    zeroValue()
                }
            } else if (xDec.abs().compareTo(BigDecimal.ONE) == 0) {
                throw CalcException(ErrorCode.INDETERMINATE)
            } else if (yGroup) {
                return simplifier.one.duplicate(false)
            } else if (yVar) {
                return if (xDec.signum() > 0) zeroValue() else infinity()
            }
        } else {
            // For an infinite x, a variable-operator n gives zeroValue; a fraction-group n gives
            // negOne when x is a fraction group, else one.
            if (yVar) {
                return zeroValue()
            }
            if (yGroup) {
                return if (xGroup) {
                    simplifier.negOne.duplicate(false)
                } else {
                    simplifier.one.duplicate(false)
                }
            }
            // For a finite n, zero is indeterminate and a negative n gives the same negOne/one
            // split.
            val nDec = toDecimal(n)
            if (nDec.compareTo(BigDecimal.ZERO) == 0) {
                throw CalcException(ErrorCode.INDETERMINATE)
            } else if (nDec.compareTo(BigDecimal.ZERO) < 0) {
                return if (xGroup) {
                    simplifier.negOne.duplicate(false)
                } else {
                    simplifier.one.duplicate(false)
                }
            } else if (xGroup) {
                // With a positive n, a fraction-group x yields zeroValue only for an even integer
                // n such as 2; an odd or non-integer n such as 3 or 2.5 gives infinity().
                return if (DecimalMath.isInteger(nDec) && !host.decimalMath().isOddInteger(nDec)) zeroValue() else infinity()
            }
            return zeroValue()
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * Evaluates x with host.evaluate(x, true) and returns the NumberNode's isExact() value; a
     * non-number result throws UNDEFINED, and a null exact value throws NullPointerException.
     */
    fun toDecimal(x: TreeNode): BigDecimal {
        val k = host.evaluate(x, true)
        if (!ExpressionSimplifier2.instance.isNumber(k)) throw CalcException(ErrorCode.UNDEFINED)
        val fix = (k as NumberNode).isExact()
        return fix!!
    }

    /**
     * head flips which pairing of classes is indeterminate and whether a finite x yields zeroValue
     * or infinity(); two finite operands throw UNDEFINED.
     */
    fun orderOf(x: TreeNode, y: TreeNode, head: Boolean): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x) || simplifier.isUndefined(y)) throw CalcException(ErrorCode.UNDEFINED)
        val xVar = simplifier.isVariableOperator(x)
        val xGroup = simplifier.isFractionGroup(x)
        val yVar = simplifier.isVariableOperator(y)
        val yGroup = simplifier.isFractionGroup(y)
        // Example: a variable-operator x with head = true and a fraction-group y is indeterminate,
        // but with a finite y it returns zeroValue.
        if (xVar) {
            if (head && yGroup || !head && yVar) {
                throw CalcException(ErrorCode.INDETERMINATE)
            }
            return zeroValue()
        } else if (xGroup) {
            if (head && yVar || !head && yGroup) {
                throw CalcException(ErrorCode.INDETERMINATE)
            }
            return infinity()
        } else if (simplifier.isVariableOperator(y)) {
            return if (head) {
                zeroValue()
            } else {
                infinity()
            }
        }
        if (simplifier.isFractionGroup(y)) {
            return if (head) {
                infinity()
            } else {
                zeroValue()
            }
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * Picks a constant by host.angleUnit, using one set for a variable-operator node and another
     * for any other node; unit M takes Evaluator2's limit angles instead of HighPrecisionMath
     * values.
     */
    fun angleFunction(node: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isVariableOperator(node)) {
            return when (host.angleUnit) {
                Options.HiPER -> simplifier.createNumberNode(HighPrecisionMath.helper.oneThird)
                Options.M -> Evaluator2.positiveLimitAngle()
                Options.c -> simplifier.createNumberNode(HighPrecisionMath.helper.hundredThirtyFive)
            }
        }
        return when (host.angleUnit) {
            Options.HiPER -> simplifier.createNumberNode(HighPrecisionMath.helper.ln2)
            Options.M -> Evaluator2.negativeLimitAngle()
            Options.c -> simplifier.createNumberNode(HighPrecisionMath.helper.ln7)
        }
    }

    /**
     * Both infinite classes map to zeroValue, and finite operands throw UNDEFINED.
     */
    fun sine(x: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x)) throw CalcException(ErrorCode.UNDEFINED)
        if (simplifier.isVariableOperator(x)) {
            return zeroValue()
        } else if (simplifier.isFractionGroup(x)) {
            return zeroValue()
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * There is no undefined check here: a variable operator gives infinity(), a fraction group
     * gives zeroValue, and anything else throws UNDEFINED.
     */
    fun negation(x: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isVariableOperator(x)) {
            return infinity()
        } else if (simplifier.isFractionGroup(x)) {
            return zeroValue()
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * A variable operator maps to a zero copy and a fraction group to a trueNode copy.
     */
    fun signOf(x: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x)) throw CalcException(ErrorCode.UNDEFINED)
        if (simplifier.isVariableOperator(x)) {
            return simplifier.zero.duplicate(false)
        } else if (simplifier.isFractionGroup(x)) {
            return simplifier.trueNode().duplicate(false)
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * Builds a MINUS binary node with a new ExpressionNode2 as the left operand and an INFINITY
     * operator as the right.
     */
    fun infinity(): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        return simplifier.createBinaryNode(
            ExpressionNode2(),
            Flag.MINUS,
            simplifier.createOperatorNode(Flag.INFINITY)
        )
    }

    /**
     * Two infinite operands throw INDETERMINATE. With an infinite x and a finite y, a negative y
     * gives zeroValue; otherwise the result is zeroValue when xVar matches y >= 0, so a
     * variable-operator x with y = 3 gives zeroValue and a fraction-group x with y = 3 gives
     * infinity(). A finite x with an infinite y returns one or negOne by y's class.
     */
    fun angleBetween(x: TreeNode, y: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x) || simplifier.isUndefined(y)) throw CalcException(ErrorCode.UNDEFINED)
        val xVar = simplifier.isVariableOperator(x)
        val xGroup = simplifier.isFractionGroup(x)
        val yVar = simplifier.isVariableOperator(y)
        val yGroup = simplifier.isFractionGroup(y)
        if ((xVar || xGroup) && (yVar || yGroup)) {
            throw CalcException(ErrorCode.INDETERMINATE)
        } else if (xVar || xGroup) {
            return if (simplifier.hasNegativeValue(y)) {
                zeroValue()
            } else if (xVar == toDecimal(y).compareTo(BigDecimal.ZERO) >= 0) {
                zeroValue()
            } else {
                infinity()
            }
        } else if (yVar) {
            return simplifier.one.duplicate(false)
        } else if (yGroup) {
            return simplifier.negOne.duplicate(false)
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * A variable operator always returns zeroValue; a fraction group does so only in complex mode
     * and otherwise throws DOMAIN_ERROR; anything else throws UNDEFINED.
     */
    fun sqrt(node: TreeNode?): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isVariableOperator(node)) return zeroValue()
        if (!simplifier.isFractionGroup(node)) {
            throw CalcException(ErrorCode.UNDEFINED)
        } else if (!host.isComplexEnabled()) {
            throw CalcException(ErrorCode.DOMAIN_ERROR)
        }
        return zeroValue()
    }

    /**
     * Only an infinite x is resolved: n = 0 is INVALID_OPERATION, a negative n gives
     * one.duplicate(true), and a positive n gives zeroValue or infinity() by x's class. Any finite
     * x returns a zero copy regardless of n.
     */
    fun log(x: TreeNode, n: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x) || simplifier.isUndefined(n)) throw CalcException(ErrorCode.UNDEFINED)
        val xVar = simplifier.isVariableOperator(x)
        val xGroup = simplifier.isFractionGroup(x)
        val yVar = simplifier.isVariableOperator(n)
        val yGroup = simplifier.isFractionGroup(n)
        if (xVar || xGroup) {
            if (yVar || yGroup) {
                throw CalcException(ErrorCode.INDETERMINATE)
            } else {
                val nDec = toDecimal(n)
                if (nDec.compareTo(BigDecimal.ZERO) == 0) {
                    throw CalcException(ErrorCode.INVALID_OPERATION)
                } else if (nDec.compareTo(BigDecimal.ZERO) < 0) {
                    return simplifier.one.duplicate(true)
                } else if (xVar) {
                    return zeroValue()
                }
                return infinity()
            }
        }

        return simplifier.zero.duplicate(false)
    }

    /**
     * Only y is checked for undefined. An infinite x gives one for a finite y and throws
     * INVALID_OPERATION for an infinite y.
     */
    fun power(x: TreeNode, y: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(y)) throw CalcException(ErrorCode.UNDEFINED)
        val yVar = simplifier.isVariableOperator(y)
        val yGroup = simplifier.isFractionGroup(y)
        val xVar = simplifier.isVariableOperator(x)
        val xGroup = simplifier.isFractionGroup(x)
        if (xVar || xGroup) {
            return if (yVar || yGroup) {
                throw CalcException(ErrorCode.INVALID_OPERATION)
            } else simplifier.one.duplicate(false)
        }
        // For a finite x, x >= 1 passes y to sqrt, 0 < x < 1 negates that result, x = 0 is
        // DOMAIN_ERROR and a negative x is UNDEFINED; since sqrt rejects finite nodes, a finite y
        // throws UNDEFINED.
        val xDec = toDecimal(x)
        if (xDec.compareTo(BigDecimal.ONE) >= 0) {
            return sqrt(y)
        } else if (xDec.compareTo(BigDecimal.ZERO) > 0) {
            return negation(sqrt(y))
        } else if (xDec.compareTo(BigDecimal.ZERO) == 0) {
            throw CalcException(ErrorCode.DOMAIN_ERROR)
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    /**
     * A variable-operator node returns simplifier.one itself, not a duplicate as other branches
     * do; any other node gets a constant chosen by host.angleUnit.
     */
    fun ceiling(node: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isVariableOperator(node)) {
            return simplifier.one
        }
        return when (host.angleUnit) {
            Options.HiPER -> simplifier.createNumberNode(
                HighPrecisionMath.helper.threeThousandSixHundred
            )
            Options.M -> host.limitAngle()
            Options.c -> simplifier.createNumberNode(
                HighPrecisionMath.helper.sevenSixtyEight
            )
        }
    }

    /**
     * Two infinite operands of the same class give zeroValue, and of different classes infinity().
     * With one infinite operand and one finite, a negative finite gives zeroValue and zero is
     * INDETERMINATE. A positive finite gives zeroValue when the infinite side is a variable
     * operator.
     */
    fun modulo(x: TreeNode, y: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2.instance
        if (simplifier.isUndefined(x) || simplifier.isUndefined(y)) throw CalcException(ErrorCode.UNDEFINED)
        if (simplifier.isVariableOperator(x) || simplifier.isFractionGroup(x)) {
            if (simplifier.isVariableOperator(y) || simplifier.isFractionGroup(y)) {
                return if (simplifier.isVariableOperator(x) == simplifier.isVariableOperator(y)) {
                    zeroValue()
                } else {
                    infinity()
                }
            } else {
                return when {
                    simplifier.hasNegativeValue(y) -> {
                        zeroValue()
                    }
                    else -> {
                        val z = toDecimal(y)
                        if (z.compareTo(BigDecimal.ZERO) == 0) {
                            throw CalcException(ErrorCode.INDETERMINATE)
                        } else if (simplifier.isVariableOperator(x) == (z.compareTo(BigDecimal.ZERO) >= 0)) {
                            zeroValue()
                        } else {
                            infinity()
                        }
                    }
                }
            }
        } else if (simplifier.isVariableOperator(y) || simplifier.isFractionGroup(y)) {
            // the finite operand's sign decides which infinite result applies
            if (simplifier.hasNegativeValue(x)) {
                return zeroValue()
            }
            val z = toDecimal(x)
            if (z.compareTo(BigDecimal.ZERO) == 0) throw CalcException(ErrorCode.INDETERMINATE)
            return if (simplifier.isVariableOperator(y) == (z.compareTo(BigDecimal.ZERO) >= 0)) {
                zeroValue()
            } else {
                infinity()
            }
        }
        throw CalcException(ErrorCode.UNDEFINED)
    }

    companion object
}
