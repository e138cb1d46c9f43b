package android.core

// Scores 0 when the matched value is of the TYPE category, otherwise -1.

class TypeNodeFilter : NodeFilter() {
    override fun score(node: TreeNode?, ctx: MatchFunctionContext): Int {
        val matchedValues = ctx.matchedValues!!
        val entry = matchedValues.findByName("")!!
        val value = entry.value
        if (NodeMatch.matches(NodeCategory.TYPE, value)) {
            return 0
        }
        return -1
    }

}
