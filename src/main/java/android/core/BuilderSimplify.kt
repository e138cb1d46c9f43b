package android.core

import java.math.BigDecimal

/*
 * Simplification, numeric evaluation and substitution of the engine ([Builder]). Simplifying folds
 * numbers: a chain is worked out by operator precedence with the engine's node arithmetic
 * (BuilderArithmetic.kt), so a chain of numbers becomes one number and symbolic parts stay.
 */

/** Plus infinity. */
fun Evaluator2.positiveInfinity(): Node = CellRules.infinity()

/** Minus infinity. */
fun Evaluator2.negativeInfinity(): Node = CellRules.createNegation(CellRules.infinity())

/** [node] with its numbers folded (see the note at the top of this file); multiplied out while [isExpanding]. */
fun Evaluator2.simplify(node: Node): Node = (if (isExpanding()) expandedPolynomial(node) else null) ?: fold(node.copy(true))

/** [node] simplified; with [approximate] a result that has a real value is written as that number. */
fun Evaluator2.simplify(node: Node, approximate: Boolean): Node {
    val folded = simplify(node)
    return if (approximate) approximateValue(folded) ?: folded else folded
}

/** [node] simplified; with [approximate] a result that has a real value is written as that number. */
fun Evaluator2.simplifyTo(node: Node, approximate: Boolean): Node = simplify(node, approximate)

/**
 * The value of [node]: simplified, and written as a number when it has a real value and
 * [approximate] is set or the engine computes approximately.
 */
fun Evaluator2.evaluate(node: Node?, approximate: Boolean): Node? {
    if (node == null) return null
    return simplify(node, approximate || isApproximate())
}

/** A copy of [node] with every symbol [name] replaced by a copy of [value]. */
fun Evaluator2.substitute(node: Node, name: String, value: Node): Node = replaceSymbol(node.copy(true), name, value)

/** A copy of [node] with every symbol [name] replaced by a copy of [value]. */
fun Evaluator2.replaceVariable(node: Node, name: String, value: Node): Node = substitute(node, name, value)

/** The settings of the engine, with the values bound to variable names. */
val Evaluator2.scope: BuilderState?
    get() = builderState

/** [node] with the bound variables ([BuilderState.variables]) replaced and simplified, as a list of results. */
fun Evaluator2.tokenize(node: Node): MutableList<Node> {
    var result = node.copy(true)
    for ((name, value) in builderState.variables) {
        result = replaceSymbol(result, name, value)
    }
    return arrayListOf(fold(result))
}

/** The number of terms of [node] (see [termCount]). */
fun Evaluator2.countOf(node: Node): Int = termCount(node)

/** A detached copy of [node]. */
fun Evaluator2.copyNode(node: Node): Node = node.copy(true)

/** A number node for [value]. */
fun Evaluator2.createNumber(value: BigDecimal, alternate: Boolean, locked: Boolean): Node =
    CellRules.createNumber(value, alternate, locked)

/** [node] simplified with products and powers of sums multiplied out. */
fun Evaluator2.expand(node: Node): Node {
    val previous = isExpanding()
    setExpanding(true)
    try {
        return simplify(node)
    } finally {
        setExpanding(previous)
    }
}

private fun replaceSymbol(node: Node, name: String, value: Node): Node {
    if (CellRules.isVariable(node, name)) return value.copy(true)
    for (i in 0 until node.getChildCount()) {
        node.setChildAt(i, replaceSymbol(node.getChildAt(i), name, value))
    }
    return node
}

// The number [node] stands for when the floating-point evaluator gives it a finite real value.
private fun Evaluator2.approximateValue(node: Node): Node? {
    if (CellRules.isNumber(node)) return node
    val value = try {
        evaluate(node)
    } catch (e: CalcException) {
        return null
    } catch (e: ArithmeticException) {
        return null
    }
    if (value.imaginary != 0.0 || value.real.isNaN() || value.real.isInfinite()) return null
    return CellRules.createNumber(BigDecimal.valueOf(value.real))
}

// Folds the numbers of [node] (which the caller owns) bottom-up.
private fun Evaluator2.fold(node: Node): Node {
    for (i in 0 until node.getChildCount()) {
        node.setChildAt(i, fold(node.getChildAt(i)))
    }
    if (node is ExpressionChain) return foldChain(node)
    if (node is ContainerNode && node.getChildCount() == 1) {
        val type = node.getType()
        val operand = node.getChildAt(0)
        if (type == ActionType2.NEGATE || type == ActionType2.NEGATION) return negate(operand)
        if (type == ActionType2.SQRT || type == ActionType2.SQUARE_ROOT) return root(operand, CellRules.createNumber(2))
        if (type == ActionType2.CUBE_ROOT) return root(operand, CellRules.createNumber(3))
        if (type == ActionType2.SQUARE) return power(operand, CellRules.createNumber(2))
        if (type == ActionType2.CUBE) return power(operand, CellRules.createNumber(3))
        if (type == ActionType2.RECIPROCAL) return reciprocal(operand)
    }
    if (node is ContainerNode && node.getChildCount() == 2 && node.getType() == ActionType2.FRACTION) {
        return divide(node.getChildAt(0), node.getChildAt(1))
    }
    if (node is ContainerNode && node.getChildCount() == 2 && node.getType() == ActionType2.POWER) {
        return power(node.getChildAt(0), node.getChildAt(1))
    }
    return node
}

// Works out a chain of + − × ÷ ^ by precedence; a chain with other operators stays as it is.
private fun Evaluator2.foldChain(chain: ExpressionChain): Node {
    val count = chain.operatorCount()
    if (count == 0) return if (chain.getChildCount() == 1) chain.getChildAt(0) else chain
    for (i in 0 until count) {
        if (levelOf(chain.getOperator(i)) < 0) return chain
    }
    val operands = ArrayList<Node>()
    val operators = ArrayList<ActionType2>()
    for (i in 0 until chain.getChildCount()) operands.add(chain.operandAt(i))
    for (i in 0 until count) operators.add(chain.getOperator(i))
    // powers first, from the right
    var i = operators.size - 1
    while (i >= 0) {
        if (levelOf(operators[i]) == 3) {
            operands[i] = power(operands[i], operands[i + 1])
            operands.removeAt(i + 1)
            operators.removeAt(i)
        }
        i--
    }
    for (level in intArrayOf(2, 1)) {
        var j = 0
        while (j < operators.size) {
            val op = operators[j]
            if (levelOf(op) == level) {
                operands[j] = applyBinary(op, operands[j], operands[j + 1])
                operands.removeAt(j + 1)
                operators.removeAt(j)
            } else {
                j++
            }
        }
    }
    return operands[0]
}

private fun levelOf(op: ActionType2): Int = when (op) {
    ActionType2.ADD, ActionType2.PLUS, ActionType2.SUBTRACT, ActionType2.MINUS -> 1
    ActionType2.MULTIPLY, ActionType2.TIMES, ActionType2.IMPLICIT_MULTIPLY, ActionType2.DIVIDE -> 2
    ActionType2.POW, ActionType2.POWER -> 3
    else -> -1
}

private fun Evaluator2.applyBinary(op: ActionType2, a: Node, b: Node): Node = when (op) {
    ActionType2.ADD, ActionType2.PLUS -> add(a, b)
    ActionType2.SUBTRACT, ActionType2.MINUS -> subtract(a, b)
    ActionType2.DIVIDE -> divide(a, b)
    else -> multiply(a, b)
}

/** Whether [solutions] is a periodic solution set (written with the free whole-number parameter, [containsParameter]). */
fun Evaluator2.Companion.isPeriodicSet(solutions: List<Node>): Boolean = solutions.any { containsParameter(it) }
