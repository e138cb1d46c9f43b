/*
 * Represents an item of kind H that can be solved for a single match in its base node. loadNode
 * builds a QUERY-flagged form through the session and keeps the results in resultList.
 * createCachedNode converts the stored page list through a NodeConverter using this item's number
 * base. getCellActions and computeFlag derive available actions and a flag from that state, while
 * canEvaluate is always true.
 */
package android.core

class Query : BaseItem {
    override fun createKind(): ItemKind = ItemKind.H
    /**
     * AUTO by default; it is passed to the NodeConverter in createCachedNode, so it governs how
     * pages are converted.
     */
    var numberBase: NumberBase = NumberBase.AUTO
    var policy: Alignment = Alignment.AUTO

    constructor(
        node: Node,
        nBase: BufferSign
    ) : super(node, nBase)

    override fun createCachedNode(): Node? {
        // When the page list yields no flagged node, the stored results are dropped and nothing is
        // cached.
        if (NodeTools.resolveFlagged(pageList) == null) {
            resultList = null
            return null
        }
        try {
            val list: MutableList<Node> = ArrayList()
            val parser = SessionController.getInstance()
            val converter = NodeConverter(
                currentSession, base, numberBase, OutputFormat.STANDARD, DisplayStyle.NORMAL,
                parser!!.getModelState()!!.level
            )
            // pageList must be non-null here; each node is converted in order, and the converted
            // list replaces pageList before resolving.
            for (node in pageList!!) {
                list.add(converter.convert(node))
            }
            pageList = list
            return NodeTools.resolveFlagged(list)!!
        } catch (e: CalcException) {
            resultList = null
            return null
        }
    }

    fun getErrorCode(): ErrorCode? {
        return baseNode.getKind()
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun getCellActions(s: String?): Array<Type> {
        // s is a node index: null means index 0, and a non-numeric string throws
        // NumberFormatException.
        val node: Node? = findNode(if (s != null) s.toInt() else 0, false, true)
        if (node == null) {
            return arrayOf(Type.COPY)
        }
        // Only a found node that is not a sequence can be edited or solved; sequences and missing
        // nodes offer copy alone.
        if (!NodeTools.isSequence(node)) {
            return arrayOf(Type.EDIT, Type.SOLVE, Type.COPY)
        }
        return arrayOf(Type.COPY)
    }

    override fun loadNode(): Node? {
        // Only a single match in the base node can be solved for
        val count = NodeTools.findAll(baseNode, true).size
        if (count != 1) {
            return null
        }

        // Operator lists, groups and compound nodes are also rejected before any building.
        if (NodeTools.isOperatorList(baseNode) || NodeTools.containsGroup(baseNode) ||
            NodeTools.isCompound(baseNode, false)
        ) {
            return null
        }
        try {
            // The result of baseNode.copy() is wrapped with Flag.QUERY and default options, then
            // built by the session into a result list.
            val bracketCounter: Node? = NodeTools.wrapFlagged(
                baseNode.copy(), Flag.QUERY, NodeTools.defaultOptions()
            )
            val results: List<Node>? =
                currentSession.build(bracketCounter)
            val count2 = NodeTools.countNodes(results)
            // No result nodes, or a sequence after resolving, returns null and leaves resultList
            // as it was.
            if (count2 == 0) {
                return null
            }
            if (NodeTools.isSequence(
                    NodeTools.resolveFlagged(
                        results
                    )
                )
            ) {
                return null
            }

            // Only a usable result is stored, as a new mutable list.
            resultList = results!!.toMutableList()
            return NodeTools.resolveFlagged(results)
        } catch (e: CalcException) {
            return null
        }
    }

    override fun computeFlag(): Boolean {
        // True only in DECIMAL base, and only when both the pending list and the result items are
        // non-empty.
        if (BufferSign.DECIMAL != base) {
            return false
        }
        if (NodeTools.countNodes(pendingList) == 0) {
            return false
        }
        if (NodeTools.countNodes(getResultItems()) == 0) {
            return false
        }
        return true
    }
}
