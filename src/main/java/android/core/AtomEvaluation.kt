package android.core

/*
 * What a number entry ([Atom]) asks of the engine and of its number base while it is evaluated.
 */

/** The rank of the base [this] among the notations of a typed number: its radix (a base with more digits ranks higher). */
fun NumberBase.getLevel(): Int = radix

/** Starts the evaluation of [node]: stops here when the computing thread was interrupted. */
fun Evaluator2.beginEvaluation(node: Node) {
    IterationGuard.checkpoint()
}

/** Takes the value [node] a number entry was evaluated to: stops here when the computing thread was interrupted. */
fun Evaluator2.register(node: Node) {
    IterationGuard.checkpoint()
}

/**
 * The value of the function, operator or list node [node] whose operands evaluated to [values] (see
 * [ContainerNode.applyEdit]): a list keeps the values of its items, brackets the value inside, a variable the
 * value the engine holds under its name (else it stays a symbol), a constant or a function of one or two operands
 * its result ([evaluateConstant], [evaluateUnary], [evaluateBinary]); a function the engine does not work out
 * stays written as a function of the values.
 */
fun Evaluator2.evaluate(values: List<Node>, node: Node): MutableList<Node>? {
    if (node !is ContainerNode) return ArrayList(values)
    if (CellRules.isWrapper(node) && values.size == 1) return arrayListOf(values[0])
    if (CellRules.isSymbol(node)) {
        val name = node.getLabel()
        val held = if (name != null) builderState.variables[name] else null
        return arrayListOf(held?.copy(true) ?: node.copy(true))
    }
    val type = node.getType()
    val result = try {
        when (values.size) {
            0 -> evaluateConstant(type, null)
            1 -> evaluateUnary(type, null, values[0])
            2 -> evaluateBinary(type, null, values[0], values[1], false)
            else -> throw CalcException(ErrorCode.UNSUPPORTED)
        }
    } catch (e: CalcException) {
        if (e.error != ErrorCode.UNSUPPORTED) throw e
        CellRules.createOperator(type, *values.map { it.copy(true) }.toTypedArray())
    }
    return arrayListOf(result)
}
