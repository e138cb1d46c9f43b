/*
 * Returns 0 when the named matched value is in Category.VALUE and -1 otherwise; a missing lookup
 * throws at the non-null assertions.
 */
package android.core

class PermissionCheck : BaseComparator() {
    override fun compare(node: TreeNode?, match: MatchFunctionContext): Int {
        if (ValueHelper2.isInCategory(
                Category.VALUE,
                match.matchedValues!!.findByName("")!!.value
            )
        ) {
            return 0
        }
        return -1
    }
}
