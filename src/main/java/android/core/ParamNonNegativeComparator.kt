/*
 * Returns -1 when the matched "param" value contains the context's substituteXName as a symbol,
 * and 0 otherwise.
 */
package android.core

class ParamNonNegativeComparator : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        val nameNode: OptionEntry =
            context.getMatchedValues()!!.findByName("param")!!
        if (Calculator.getCellRules()
                .containsSymbol(nameNode.getValue(), context.substituteXName)
        ) {
            return -1
        }
        return 0
    }
}
