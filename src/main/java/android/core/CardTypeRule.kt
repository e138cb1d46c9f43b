/*
 * Comparator rule that looks up one named matched value and returns 0 when that node is a variable
 * operator or fraction group, otherwise -1; both lookups throw through !! when absent.
 */
package android.core

class CardTypeRule : BaseComparator() {

    override fun compare(
        node: TreeNode?,
        context: MatchFunctionContext
    ): Int {
        val params = context.matchedValues!!
        val targetPlaceholder = params.findByName("")!!
        val targetNode = targetPlaceholder.value

        val cells = ExpressionSimplifier2.CellRules
        val isVariable = cells.isVariableOperator(targetNode)

        return if (isVariable || cells.isFractionGroup(targetNode)) {
            0
        } else {
            -1
        }
    }
}
