/*
 * Returns -1 when the matched rule's "param" value contains the substitute x name, otherwise 0; a
 * missing param throws.
 */
package android.core

class ParamComparator() : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val rule = context.matchedValues!!
        val param = rule.findByName("param")
        val calculator = Calculator.CellRules
        return if (calculator.containsSymbol(param!!.value, context.substituteXName)) -1 else 0
    }

}
