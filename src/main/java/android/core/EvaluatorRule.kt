/*
 * Returns 0 when the expression's handler for the matched operand accepts it under Comparison.L,
 * otherwise -1.
 */
package android.core

class EvaluatorRule() : BaseComparator() {
    override fun check(anything: Node?, values: RuleContext): Int {
        val operand: Node = values.getMatchedValues()!!.findByName("")!!.value

        if(values.getExpression().handlerFor(operand).matches(operand, Comparison.L))
            return 0

        return -1
    }
}
