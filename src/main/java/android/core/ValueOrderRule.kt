/*
 * Comparator rule that reads two matched values by name from the context. It returns 0 when the
 * expression, started with the first value as operator, merges with the second under
 * Comparison.LESS, and -1 otherwise.
 */
package android.core

class ValueOrderRule : BaseComparator() {
    override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
        // The non-null assertions throw if matchedValues or either named value is absent.
        val merger = context.matchedValues!!.findByName(SymbolNameDecoder.decode(""))!!.value
        val constant = context.matchedValues!!.findByName("")!!.value
        return if (context.expression.startsWithOperator(merger)
                .tryMerge(constant, Comparison.LESS)
        ) 0 else -1
    }
}
