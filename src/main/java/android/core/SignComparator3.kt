/*
 * Compares on the sign of a decimal looked up in the matched values.
 */
package android.core

class SignComparator3(private val evaluator: Evaluator) : BaseComparator() {

    /**
     * A missing value gives -1, a negative one gives 0, and zero or positive gives 1.
     */
    override fun compare(node: Node?, context: RuleContext): Int {
        return when {
            evaluator.getDecimalValue(
                model = context.matchedValues!!,
                varName = ""
            )?.signum()?.let { it < 0 } ?: return -1 -> 0
            else -> 1
        }
    }

}
