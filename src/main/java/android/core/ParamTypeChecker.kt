/*
 * Returns 0 when the matched value passes ValueHelper2.checkInRange for Category.C, otherwise -1.
 */
package android.core

class ParamTypeChecker : BaseComparator() {
    override fun compare(node: Node?, context: MatchFunctionContext): Int {
        val valueNode = context.matchedValues!!.findByName("")!!.value
        return if (ValueHelper2.checkInRange(Category.C, valueNode)) {
            0
        } else {
            -1
        }
    }
}
