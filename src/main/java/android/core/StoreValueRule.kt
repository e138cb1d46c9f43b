package android.core

/**
 * Substitutes the rule's variable, evaluates the matched value and
 * returns 0 when the result is zero, -1 otherwise.
 */
class StoreValueRule(private val source: ArithmeticSolver) : ConditionCheck() {
    override fun evaluate(node: Node?, context: RuleContext): Int {
        val calc = source.context.copy()
        calc.setVariable(context.substituteXName!!, calc.evaluate(Calculator.substitutionValue()))

        val valNode = context.matchedValues!!.findByName("")!!
        val resultNode = Calculator.simplify(
            Calculator.toNode(calc.evaluate(valNode.value))
        ) ?: return -1

        return if (Calculator.isZero(resultNode)) 0 else -1
    }
}
