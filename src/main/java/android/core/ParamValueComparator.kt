/*
 * Returns -1 when the matched "param" value contains the context's substituteXName symbol,
 * otherwise 0.
 */
package android.core

class ParamValueComparator : BaseComparator() {
    override fun compare(node: Node?, context: MatchFunctionContext): Int {
        val valueNode = context.matchedValues!!.findByName("param")!!.value
        return if (Calculator.CellRules.containsSymbol(valueNode, context.substituteXName)) {
            -1
        } else {
            0
        }
    }
}
