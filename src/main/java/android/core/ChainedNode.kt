/*
 * A tree node that holds at most one child while always reporting a child count of one, and
 * carries two boolean markers, flagged and enabled, whose effective values NodePolicy can also
 * force to true. Structural changes go through setChild, which detaches the old child, re-parents
 * the new one and then calls markDirtyUp. applyEdit pushes an edit into the child and, when this
 * node is dirty, takes the child's children or kind. The copy constructor, writeState/readState,
 * equals and hashCode all carry the child together with both markers, and readState reads fields
 * in the same order writeState writes them.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class ChainedNode : TreeNode, Serializable
{
    // Raw marker; hasEndPosition reads the policy-adjusted isFlaggedByPolicy rather than this
    // field directly.
    private var flagged: Boolean

    private var enabled: Boolean

    // Nullable: set by setChild, the copy constructor or readState, while many members dereference
    // it with !! and throw NullPointerException when it is null.
    private var child: TreeNode? = null

    // Taken once from MarkComparator.getDescribedLines() when the node is constructed, and
    // returned unchanged by getDisplayText.
    private var displayText: String = MarkComparator.getDescribedLines()

    override fun hasEndPosition(): Boolean = isFlaggedByPolicy

    // True if the own enabled marker is set or NodePolicy reports Boolean.TRUE for this node under
    // PageScroller.PRINTER; a null or FALSE policy value leaves the own marker in charge.
    val isEnabledByPolicy: Boolean
        get()
        {
            val want = NodePolicy.getPolicyFlag(this, PageScroller.PRINTER)
            return enabled || java.lang.Boolean.TRUE == want
        }

    val isFlaggedByPolicy: Boolean
        get()
        {
            val want = NodePolicy.getPolicyFlag(this, PageScroller.PRINTER)
            return flagged || java.lang.Boolean.TRUE == want
        }

    override fun hasStartPosition(): Boolean = isEnabledByPolicy

    // The old child's parent link is cleared before the replacement is stored and re-parented, and
    // markDirtyUp is called only after the new link is in place.
    fun setChild(newChild: TreeNode)
    {
        val oldChild = child

        if (oldChild != null)
            oldChild.setParent(null)

        child = newChild
        newChild.setParent(this)
        markDirtyUp()
    }

    constructor()
    {
        flagged = false
        enabled = false
    }

    // Copies the child with the same head and tail arguments and re-parents the copy to this node;
    // a null child stays null and both markers are copied as they are.
    constructor(fn: ChainedNode, head: Boolean, tail: Boolean) : super(fn, head, tail)
    {
        val cn = fn.child
        child = if (cn == null) null else cn.copy(head, tail)

        if (child != null)
            child!!.setParent(this)

        flagged = fn.flagged
        enabled = fn.enabled
    }

    fun isFlagged(): Boolean
    {
        return flagged
    }

    fun setFlagged(marked: Boolean)
    {
        this.flagged = marked
    }

    override fun isEnabled(): Boolean
    {
        return enabled
    }

    // Throws NullPointerException when no child is set.
    fun getChild(): TreeNode
    {
        return child!!
    }

    // Insertable only against another ChainedNode with identical markers; the children then
    // decide, and both must be non-null or !! throws.
    override fun isInsertable(that: TreeNode): Boolean
    {
        if (that !is ChainedNode)
            return false

        if (this.flagged != that.flagged)
            return false

        if (this.enabled != that.enabled)
            return false

        return this.child!!.isInsertable(that.child!!)
    }

    // Unlike isInsertable, the markers are not compared here; the outcome is purely whether the
    // children merge.
    override fun tryMerge(that: TreeNode, de: Comparison): Boolean
    {
        if (that !is ChainedNode)
            return false

        if (child!!.tryMerge(that.child!!, de)) return true
        return false

    }

    // The check passes only for indexes below 1, so 0 and any negative index both return the
    // single child.
    override fun getChildAt(index: Int): TreeNode
    {
        Checks.verify(index < getChildCount(), TextDecoder.decode(""))
        return getChild()
    }

    override fun getChildCount(): Int
    {
        return 1
    }

    override fun getMaxCursor(): Int
    {
        return 1
    }

    // Example: with cursor at 1, the max, the answer is true regardless; with cursor at 0 and the
    // policy-adjusted enabled marker true it is false; otherwise the child decides.
    override fun canStart(): Boolean
    {
        if (cursor == getMaxCursor()) return true
        return if (isEnabledByPolicy) false else child!!.canStart()
    }

    override fun copy(head: Boolean, tail: Boolean): TreeNode
    {
        return ChainedNode(this, head, tail)
    }

    // Does nothing unless dirty. With a child, the edit goes to the child first; if the child then
    // has no children, this node takes the child's kind and stops, otherwise it takes the child's
    // children and falls through to kind NodeKind.x. Without a child, children is cleared and kind
    // becomes NodeKind.x, and every working path ends with isDirty false.
    override fun applyEdit(edit: Edit?)
    {
        if (!isDirty) return

        if (child != null)
        {
            child!!.applyEdit(edit)
            NodeRepository.flush()

            if (child!!.children == null)
            {
                children = null
                kind = child!!.kind
                isDirty = false
                return
            }
            else
            {
                children = child!!.children
            }
        }
        else
        {
            children = null
        }

        NodeRepository.flush()
        kind = NodeKind.x
        isDirty = false
    }

    // Write order is flagged, enabled, child, then superclass state; readState must read in
    // exactly this order.
    override fun writeState(os: ObjectOutputStream)
    {
        os.writeBoolean(flagged)
        os.writeBoolean(enabled)
        serializer.writeState(child, os)
        super.writeState(os)
    }

    override fun readState(input: ObjectInputStream, version: Version?)
    {
        this.flagged = input.readBoolean()
        this.enabled = input.readBoolean()

        // If a child already exists, setChild detaches it and calls markDirtyUp; otherwise the
        // read node is attached directly without markDirtyUp. A null node from the serializer
        // throws on !!.
        val nodeInState = serializer.readState(input, version)
        if (child != null)
            setChild(nodeInState!!)
        else
        {
            child = nodeInState
            nodeInState!!.setParent(this)
        }

        super.readState(input, version)
    }

    override fun getDisplayText(): String
    {
        return displayText
    }

    override fun insertChild(index: Int, child: TreeNode)
    {
        Checks.verify(index < getChildCount(), ObjectDecoder.decode(""))
        setChild(child)
    }

    // The superclass is called but its result is ignored; both markers are set to true and the
    // return is true if either was false before, e.g. flagged true and enabled false gives true,
    // and a second call gives false.
    override fun hasActiveDescendant(): Boolean
    {
        super.hasActiveDescendant()
        val previouslyInactive = !flagged || !enabled
        flagged = true
        enabled = true

        return previouslyInactive
    }

    fun setEnabled(enabled: Boolean)
    {
        this.enabled = enabled
    }

    // Concatenates describe(), the described-lines text, both markers as true or false, and the
    // child's string; getChild throws if there is no child.
    override fun toString(): String
    {
        var s = ""

        s += describe() + MarkComparator.getDescribedLines() + ""
        s += if (flagged) java.lang.Boolean.TRUE.toString() else java.lang.Boolean.FALSE.toString()
        s += ""
        s += if (enabled) java.lang.Boolean.TRUE.toString() else java.lang.Boolean.FALSE.toString()
        s += ""
        s += getChild().toString()
        s += ""

        return s
    }

    // Combines the child hash (0 if null) with flagged and then enabled, each as 1 or 0; e.g.
    // child hash 5, flagged true and enabled false give (5*31+1)*31+0 = 4836.
    override fun hashCode(): Int
    {
        val prime = 31
        var result = child?.hashCode() ?: 0
        result = prime * result + if (flagged) 1 else 0
        result = prime * result + if (enabled) 1 else 0

        return result
    }

    // Requires the exact class ChainedNode, not a subclass, plus superclass equality, equal
    // markers and equal children, with two null children counting as equal; != on the children
    // calls equals.
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (other == null)
            return false

        if (ChainedNode::class.java != other.javaClass)
            return false

        if (!super.equals(other))
            return false

        other as ChainedNode

        if (enabled != other.enabled)
            return false

        if (flagged != other.flagged)
            return false

        if (child == null)
        {
            if (other.child != null)
                return false
        }
        else if (child != other.child)
            return false

        return true
    }

    companion object
}
