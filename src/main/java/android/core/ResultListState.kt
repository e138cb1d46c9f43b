/*
 * Keeps a list of TreeNode results, a NodeWrapper holding the current entry, and an ErrorCode mode
 * in which ErrorCode.x means no error. save and readState must use the same order: base Config
 * state, store, node list, then the mode's name. Setting any non-x mode clears the results, and
 * loading or setting items puts the mode back to x.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class ResultListState : Config() {
    @JvmField
    var items: MutableList<TreeNode>? = null
    /**
     * Assigned by reset() or copyFrom(). Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var store: NodeWrapper
    @JvmField
    var mode2: ErrorCode = ErrorCode.x

    override fun readState(ois: ObjectInputStream, version: Version) {
        super.readState(ois, version)
        store.readObject(ois, version)
        // Streams below major version 47 hold one nullable node, which is wrapped into a singleton
        // list; newer ones hold the full list.
        if (version.isAtLeastMajor(47)) {
            items = TreeNode.serializer.readNodeList(ois, version)
        } else {
            val singleNode: TreeNode? = TreeNode.serializer.readNode(ois, version)
            items = if (singleNode != null) Calculator.CellRules.singletonList(singleNode) else null
        }
        val modeOrdinal = ois.readUTF()
        // The mode is stored by constant name, so renaming an ErrorCode constant makes older
        // streams throw IllegalArgumentException here.
        mode2 = ErrorCode.valueOf(modeOrdinal)
    }

    /** Whether the last evaluation ended in an error. */
    fun hasError(): Boolean = mode2 != ErrorCode.x

    /** The last result, or null. */
    fun lastResult(): TreeNode? = items?.lastOrNull()

    fun evaluateLast() {
        val root = store.node
        // Throws when the store holds no node.
        root!!.refreshChildren(false)
    }

    fun appendNewEntry() {
        val node: TreeNode = ExpressionNode2()
        store.setNode(node)
        node.activateSelfAndAncestors()
        node.enterFromEnd()
        store.flag = false
    }

    override fun reset() {
        store = NodeWrapper()
        super.reset()
    }

    override fun getGameType(): ErrorCode {
        return mode2
    }

    override fun buildPosition(): TreeNode {
        return Calculator.CellRules.buildTree(items)
    }

    override val moves: MutableList<TreeNode>?
        get() = items

    /**
     * For example, handleAction(x) keeps the current items, while any other code records the error
     * and drops them.
     */
    override fun handleAction(action: ErrorCode) {
        mode2 = action
        if (action != ErrorCode.x) {
            items = null
        }
    }

    override fun copyFrom(source: Config) {
        Assert.check(source is ResultListState)
        val src = source as ResultListState
        super.copyFrom(source)

        // Nodes are copied with copy(false) into a new list, so later edits to this state's list
        // do not touch the source's list.
        store = NodeWrapper(src.store, false)
        if (src.items != null) {
            this.items = ArrayList()
            for (node in src.items!!) {
                items!!.add(node.copy(false))
            }
        } else {
            this.items = null
        }
        this.mode2 = src.mode2
    }

    override fun save(oos: ObjectOutputStream) {
        super.save(oos)
        store.writeObject(oos)
        val moves = this.moves
        // The list form is always written, which matches the version-47-and-later branch of
        // readState.
        TreeNode.serializer.writeNodeList(moves, oos)
        oos.writeUTF(mode2.name)
    }

    /**
     * A new Evaluator is built for each node from the current SessionController's config and model
     * level, and the !! calls throw if either is missing. A null list stays null.
     */
    fun loadItems(
        nodes: MutableList<TreeNode>?,
        base: NumberBase?,
        alignment: Alignment,
        evalFlags: EvalFlags
    ) {
        val resolved: MutableList<TreeNode>?
        if (nodes != null) {
            resolved = ArrayList<TreeNode>()
            for (node in nodes) {
                val ctrl = SessionController.getInstance()
                val resolver = ctrl!!.getConfig()
                val sortComparator = Sort.defaultOrder
                val eval = Evaluator(resolver!!, base, alignment, evalFlags, sortComparator, ctrl.getModelState()!!.level)
                val evaluatedNode: TreeNode = eval.evaluate(node)
                resolved.add(evaluatedNode)
            }
        } else {
            resolved = null
        }
        setItems(resolved, alignment, evalFlags)
    }

    fun setItems(
        nodes: MutableList<TreeNode>?,
        alignment: Alignment?,
        evalFlags: EvalFlags?
    ) {
        this.items = nodes
        this.mode2 = ErrorCode.x
    }

    override fun resetDefaults() {
        super.resetDefaults()
        // Starts a fresh entry in the store before the results and error mode are cleared.
        appendNewEntry()
        items = null
        mode2 = ErrorCode.x
    }
}
