package android.core

// Operations of the engine ([Builder]) that the alternative-form candidates of the result screen call:
// the factor that can be taken out of a sum, the cofactor left after taking it out, and settings of the forms.

/** Lets the engine simplify the results it builds (see [setAutoSimplify]). */
fun Evaluator2.setSimplify(simplify: Boolean) = setAutoSimplify(simplify)

/** Whether the signs of the terms are kept as they were written. */
fun Evaluator2.setKeepSigns(keep: Boolean) {
    builderState.keepSigns = keep
}

/** Whether results are written in their shortest form. */
fun Evaluator2.setCompact(compact: Boolean) {
    builderState.compact = compact
}

/** The numeric factor common to the terms of [node] (see [commonFactor]); 1 when there is none. */
fun Evaluator2.transform(node: Node): Node = commonFactor(node)

/**
 * The highest power of the one variable of the polynomial [node] that divides all its terms
 * (x² for x³ + x²); 1 when [node] is no polynomial in one variable or no power divides it.
 */
fun Evaluator2.reduce(node: Node): Node {
    val solver = Solver(this)
    val name = solver.computeKey(node) ?: return CellRules.one()
    val degree = solver.degreeOf(node, name)
    if (degree < 1) return CellRules.one()
    for (i in 0..degree) {
        if (!CellRules.isZero(simplify(solver.coefficientAt(node, i, name)))) {
            val x = CellRules.createSymbol(name)
            return when (i) {
                0 -> CellRules.one()
                1 -> x
                else -> power(x, CellRules.createNumber(i))
            }
        }
    }
    return CellRules.one()
}

/**
 * What is left of [node] after taking out the [factor]: [node] / [factor] term by term for a number, the
 * polynomial quotient otherwise; null when [factor] does not divide [node] (with [exact], a remainder counts).
 */
fun Evaluator2.replace(node: Node, factor: Node, exact: Boolean): Node? {
    if (CellRules.isNumber(factor)) {
        if (CellRules.isZero(factor)) return null
        return quotient(node, factor, exact)
    }
    val division = divide(node, factor, null, false) ?: return null
    if (exact && !CellRules.isZero(simplify(division.getRemainder()))) return null
    return division.quotient
}

/** The check the engine uses to tell a node that holds no value. */
val Evaluator2.Companion.noValueChecker: NoValueChecker
    get() = NoValueChecker

/** [node] in the engine's simplest form (see [simplify]); a node that equals it cannot be simplified further. */
fun Evaluator2.handlerFor(node: Node): Node = simplify(node)

/** The values the engine handles: from -[Limits.maxValue] to [Limits.maxValue]. */
fun Evaluator2.getDomain(): DecimalRange = DecimalRange(this, Limits.maxValue().negate(), Limits.maxValue())

/** 0 when the engine allows the operation [type] on the argument [argument] points at, else -1. */
fun Evaluator2.checkArg(argument: StateHolder2, type: ActionType2): Int {
    val operand = argument.state.getChildAt(argument.index).copy(true)
    return if (isAllowedExpression(CellRules.createOperator(type, operand))) 0 else -1
}

/** [node] as the operand of [operation] (an operation without operands, see [CellRules.forFlag]). */
fun Evaluator2.convert(node: Node, operation: Node): Node {
    val type = (operation as ContainerNode).getType()
    return CellRules.createOperator(type, node.copy(true))
}
