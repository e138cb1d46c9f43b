/*
 * An item that builds a root-form tree from its base node, only for a NEUTRAL base and a value the
 * shared range checker accepts. loadNode collects root-kind nodes with a recursive builder and
 * strips trailing operators from simplifiable ones. It then stores the list in pageList and builds
 * a tree from it. createCachedNode copies pageListLoaded into resultList and returns result, and
 * computeFlag reports whether result is set.
 */
package android.core

class RootFunction(node: TreeNode, base: BufferSign) : BaseItem(node, base) {
    @JvmField
    val kind = ItemKind.E

    override fun createCachedNode(): TreeNode? {
        resultList = this.pageListLoaded
        return result
    }

    override fun createKind(): ItemKind = kind

    override fun canEvaluate(): Boolean = true

    override fun parseActions(s: String?): Array<ActionSpec?>? = arrayOf(
        ActionSpec.FIRST,
        ActionSpec.SECOND
    )

    override fun loadNode(): TreeNode? {
        if (base != BufferSign.NEUTRAL) return null
        if (!rangeChecker.isValidValue(currentSession, this@RootFunction.baseNode)) return null
        val builder = currentSession.createBuilder(
            ValueKind.ROOT,
            RuleKind.DEFAULT
        )
        builder.setRecursive(true)
        val rootInfo = PolynomialRoots.rootInfo.findInfo(this@RootFunction.baseNode)

        // Nested root info turns on expanded mode, and its node replaces the base node as the
        // starting point for collection.
        if (rootInfo?.isNested == true) builder.setExpanded(true)
        val node = rootInfo?.node ?: this@RootFunction.baseNode
        val list =
            builder.collectNodes(
                node
            )?.toMutableList()
        // A null list from the builder makes loadNode return null and leaves pageList untouched.
        if (list != null) {
            var i = 0
            val size = list.size
            // Entries are replaced in place by index, so the list keeps its size and order.
            while (i < size) {
                if (Calculator.CellRules.isSimplifiable(
                        list[i]
                    )
                ) list[i] =
                    Calculator.CellRules.stripTrailingOperator(list[i])
                i++
            }
            pageList = list
            return Calculator.CellRules.buildTree(list)
        }
        return null
    }

    override fun computeFlag(): Boolean = result != null

    companion object {
        @JvmField
        val rangeChecker = RangeChecker()
    }
}
