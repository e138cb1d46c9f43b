/*
 * Holds an ordered list of child TreeNodes, keeps each child's parent link pointing at this node,
 * and marks the tree dirty upward whenever the list changes. applyEdit recomputes the node's
 * result by running every child's applyEdit first, then either recording the first child error or
 * passing the children's first expressions to the edit's evaluator. Copying is deep: each child is
 * copied with the same flags and re-parented. writeState and readState store the child count, then
 * each child, then the inherited state, so the two must keep the same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable here only declares the marker; the child list is also streamed by hand in
 * writeState and readState.
 */
class CompositeNode : TreeNode, Serializable {

    /**
     * Set from Settings2.getGroupType() in both constructors, so a copy re-reads that value
     * instead of taking it from the source node.
     */
    val kind3 : String

    var children3 : MutableList<TreeNode> = ArrayList()

    override fun getDisplayText(): String = kind3

    override fun getChildCount(): Int = children3.size

    val children2: List<TreeNode>
        get() = children3

    constructor() : super() {
        kind3 = Settings2.getGroupType()
    }

    /**
     * Deep copy: each source child is copied with the same uiExpression and preCompute flags and
     * re-parented to this node, so the two trees share no child objects.
     */
    constructor(copyFrom: CompositeNode, uiExpression: Boolean, preCompute: Boolean) : super(copyFrom, uiExpression, preCompute) {
        kind3 = Settings2.getGroupType()
        for (child in copyFrom.children3) {
            val copyChild = child.copy(uiExpression, preCompute)
            children3.add(copyChild)
            copyChild.setParent(this)
        }
    }

    /**
     * The old child is detached before the slot is overwritten, so it does not keep a parent link
     * to this node.
     */
    fun replaceChildAt(i: Int, newChild: TreeNode) {
        children3[i].setParent(null)
        children3[i] = newChild
        newChild.setParent(this)
        markDirtyUp()
    }

    override fun hasStartPosition(): Boolean {
        return false
    }

    override fun getChildAt(i: Int): TreeNode {
        return children3[i]
    }

    override fun copy(uiExpression: Boolean, preCompute: Boolean): TreeNode {
        return CompositeNode(this, uiExpression, preCompute)
    }

    override fun canStart(): Boolean {
            // Without a selected child this node cannot start; otherwise it answers whatever that
            // child answers.
            val child = selectedChild ?: return false
            return child.canStart
        }

    /**
     * An index equal to the list size appends through addChild; any other index overwrites the
     * existing slot after detaching its old occupant, so the child count only grows in the append
     * case.
     */
    override fun insertChild(i: Int, newChild: TreeNode) {
        if (i == children3.size) {
            addChild(newChild)
            return
        }
        children3[i].setParent(null)
        children3[i] = newChild
        children3[i].setParent(this)
        markDirtyUp()
    }

    override fun getMaxCursor(): Int = 1

    /**
     * Returns at once when nothing is dirty. Every child is evaluated even after an error is
     * found, but only the first child whose value is null decides the error kind. On success edit
     * must be non-null, because edit!! is only reached when no child failed.
     */
    override fun applyEdit(edit: Edit?) {
        if (!isDirty) {
            return
        }

        // TaskMonitor checkpoints are placed before the work, after each child and on every exit
        // path.
        TaskMonitor.instance.checkpoint()

        var lastError: ErrorCode = ErrorCode.NONE
        var foundError = false
        val count = children3.size
        val childExpressions: MutableList<Expression> = ArrayList()
        for (i in 0 until count) {
            val child = children3[i]

            child.applyEdit(edit)

            TaskMonitor.instance.checkpoint()
            // For example, if children 1 and 3 both have null values, kind ends up as child 1's
            // kind and the evaluator is never called.
            if (child.value == null) {
                if (lastError == ErrorCode.NONE) {
                    lastError = child.kind
                }
                foundError = true
            }

            // Children with no firstChild are skipped, so the evaluator may receive fewer
            // expressions than there are children.
            val childExpr = child.firstChild
            if (childExpr != null) {
                childExpressions.add(childExpr)
            }
        }

        if (foundError) {
            TaskMonitor.instance.checkpoint()
            // Clears the inherited result and clears the dirty flag, so the same error is not
            // recomputed until something marks the node dirty again.
            children = null
            kind = lastError
            isDirty = false
            return
        }

        try {
            // A CalcException from the evaluator is stored as this node's error kind instead of
            // being passed up.
            children = edit!!.evaluator()!!.evaluate(childExpressions, this)
        } catch (e: CalcException) {
            TaskMonitor.instance.checkpoint()
            children = null
            kind = e.error
            isDirty = false
            return
        }

        TaskMonitor.instance.checkpoint()
        kind = ErrorCode.NONE
        isDirty = false
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(ois: ObjectInputStream, wc: Version?) {
        // Removing index 0 once for each existing child empties the list, and every removal marks
        // the tree dirty.
        var i = childCount
        while (i-- > 0) {
            removeChildAt(0)
        }
        // Reads the count that writeState wrote, then that many nodes in order. The inherited
        // state comes last, matching writeState.
        i = ois.readInt()
        var j = 0
        while (j < i) {
            val tn = TreeNode.serializer.readNode(ois, wc)
            children3.add(j, tn!!)
            tn.setParent(this)
            j++
        }
        super.readState(ois, wc)
    }

    @Throws(IOException::class)
    override fun writeState(oos: ObjectOutputStream) {
        val n = childCount
        oos.writeInt(n)
        for (i in 0 until n) {
            TreeNode.serializer.writeNode(getChildAt3(i), oos)
        }
        super.writeState(oos)
    }

    override fun hasEndPosition(): Boolean {
        return false
    }

    /**
     * Accepts only another CompositeNode with the same number of children whose children accept
     * each other pairwise, in order.
     */
    override fun isInsertable(other: TreeNode): Boolean {
        if (other !is CompositeNode) return false
        val n = childCount
        if (n != other.childCount) {
            return false
        }
        for (i in 0 until n) {
            if (!getChildAt(i).isInsertable(other.getChildAt(i))) return false
        }
        return true
    }

    /**
     * Stops at the first child pair that fails. Pairs before it have already run tryMerge against
     * result.
     */
    override fun tryMerge(other: TreeNode, result: Comparison): Boolean {
        if (other !is CompositeNode) return false
        val n = childCount
        if (n != other.childCount) {
            return false
        }
        for (i in 0 until n) {
            if (!getChildAt(i).tryMerge(other.getChildAt(i), result)) return false
        }
        return true
    }

    fun addChild(child: TreeNode) {
        children3.add(child)
        child.setParent(this)
        markDirtyUp()
    }

    fun getChildAt3(i: Int): TreeNode {
        return children3[i]
    }

    fun getChildList(): List<TreeNode> {
        return children3
    }

    fun removeChildAt(i: Int) {
        val removed = children3[i]
        children3.removeAt(i)
        removed.setParent(null)
        markDirtyUp()
    }

    fun insertChild3(i: Int, newChild: TreeNode) {
        children3.add(i, newChild)
        newChild.setParent(this)
        markDirtyUp()
    }

    /**
     * Equality needs the inherited equality plus equal child lists in the same order. hashCode
     * uses only the children, which stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompositeNode) return false
        if (!super.equals(other)) return false

        if (children3 != other.children3) return false

        return true
    }

    override fun hashCode(): Int {
        return children3.hashCode()
    }

    override fun toString(): String {
        var result = describe() + Settings2.getGroupType() + ""
        val n = childCount

        for (i in 0 until n) {
            if (i > 0) {
                result += ""
            }
            result += getChildAt3(i)
        }

        result += ""
        return result
    }

    companion object {
    }
}
