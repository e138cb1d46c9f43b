package android.core

import java.math.BigDecimal

// Helpers that the items of the result detail screen ([DetailBase] and its kinds) read from the tree rules,
// and the relation of the solve command that [SolveTask] reads and rewrites.

/** The number of arguments (children) of [node]. */
fun DetailBase.Companion.countArguments(node: Node): Int = node.getChildCount()

/** The tree rules (see [CellRules]). */
val DetailBase.cellRules: CellRules
    get() = CellRules

/** The number in [node]: [node] itself when it is a number, else its first number, or null. */
fun DetailBase.findOperand(node: Node): Node? {
    val value = CellRules.unwrap(node) ?: return null
    if (CellRules.isNumber(value)) return value
    return CellRules.getFirstAtom(value)
}

/** Keeps [node] as the only page of this item and returns the list it is shown in, or null without a result. */
fun PagedNodeBuilder.createResult(node: Node?): Node? {
    if (node == null) return null
    val pages = mutableListOf(node)
    pageList = pages
    return CellRules.createContainer(pages)
}

/** Is [node] a number written as a single letter (see [PagedNodeBuilder.isSingleLetter])? */
fun PagedNodeBuilder.isSingleLetter(node: Node): Boolean {
    val entry = node as? DecimalEntry ?: return false
    return entry.getBuffer() != null && isSingleLetter(entry)
}

/** The value of a list of results: the single result, or a list of the results; null when there is none. */
fun CellRules.unwrapResult(items: List<Node>?): Node? = resolveFlagged(items)

/**
 * The expression whose parts are [items] (the children of a node): the only item, else the node they belong to
 * (a list of them when they belong to none); null when there is none.
 */
fun CellRules.simplifyTree(items: List<Node>?): Node? {
    if (items == null || items.isEmpty()) return null
    if (items.size == 1) return simplifyTree(items[0])
    return simplifyTree(items[0].getParent() ?: listToNode(items))
}

/** The solve mode of the relation in the operator slot [slot] of a solve command, or null when it holds none. */
fun ArithmeticSolver.Companion.getEqOperator(slot: Node): SimplifyMode? {
    val operator = slot.getChild(0) ?: slot
    return when (CellRules.operatorType(operator)) {
        ActionType2.LESS, ActionType2.LESS_OR_EQUAL -> SimplifyMode.LESS_THAN
        ActionType2.GREATER, ActionType2.GREATER_OR_EQUAL -> SimplifyMode.GREATER_THAN
        ActionType2.EQUALS, ActionType2.EQUAL, ActionType2.EQUALS_SIGN -> SimplifyMode.EXACT
        else -> null
    }
}

/** A copy of the operator slot [slot] holding the relation of [mode] (less, greater, or equals). */
fun ArithmeticSolver.Companion.withEqOperator(slot: Node, mode: SimplifyMode): Node {
    val type = when (mode) {
        SimplifyMode.LESS_THAN -> ActionType2.LESS
        SimplifyMode.GREATER_THAN -> ActionType2.GREATER
        else -> ActionType2.EQUALS
    }
    val copy = slot.copy(false)
    copy.insertChild(0, CellRules.createOperatorNode(type))
    return copy
}

/** The solution of [expression] = 0 for the variable [variable]. */
fun ArithmeticSolver.solveFor(expression: Node, variable: String): Node =
    solve(expression, variable, CellRules.zero(), SimplifyMode.EXACT)

/** [x] rounded to a whole number (the entries of the number bases other than decimal are whole). */
fun DecimalMath.roundValue(x: BigDecimal?): BigDecimal =
    roundToScale(x ?: throw CalcException(ErrorCode.NOT_NUMERIC_RESULT), 0)

/**
 * The whole number [value] read in the word size of the binary base (see [FormatSettings2.getSizeFor]): [signed]
 * gives the two's complement value (the upper half of the word stands for the negatives), otherwise the unsigned
 * value (a negative becomes its word). Without a word size [value] stays as it is.
 */
fun DecimalMath.toBinary(value: BigDecimal?, signed: Boolean): BigDecimal {
    val x = value ?: throw CalcException(ErrorCode.NOT_NUMERIC_RESULT)
    val size = NumberFormatter.getCurrent().settings.getSizeFor(NumberBase.BINARY)
    if (size <= 0) return x
    if (signed) {
        val inUpperHalf = x >= basePower(NumberBase.BINARY, size, true) && x < basePower(NumberBase.BINARY, size, false)
        return if (inUpperHalf) wrapAround(x, NumberBase.BINARY, size) else x
    }
    return if (x.signum() < 0) normalizeNegative(x, NumberBase.BINARY, size) else x
}
