/*
 * A DetailBase subclass that shows its base node unchanged, with evaluation disabled and two fixed
 * actions. Building the cached node also fills items.
 */
package android.core

class ItemListController(node: Node, nBase: BufferSign) : DetailBase(node, nBase) {

    var items: List<Node>? = null

    val policy = Column.k

    override fun loadNode(): Node {

        return baseNode
    }
    override fun createCachedNode(): Node? {

        // items stays null until createCachedNode runs. It then holds the functions CellRules
        // resolves from result, left unsimplified.
        items = CellRules.resolveFunctions(result, simplify = false)
        return result
    }

    override fun createKind(): Column {

        return policy
    }
    override fun canEvaluate(): Boolean {

        return false
    }
    override fun computeFlag(): Boolean {

        return true
    }
    override fun parseActions(message: String?): Array<ActionSpec> {

        return arrayOf(ActionSpec.first, ActionSpec.second)
    }
}
