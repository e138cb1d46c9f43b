/*
 * Represents an interval as an expression-tree node. It has two children, the lower bound at index
 * 0 and the upper bound at index 1, and each end is either open or closed. It can also hold cached
 * numeric values for the bounds. getChildAt and insertChild route by index to the bound setters.
 * Those setters reparent the node, mark the tree dirty upward and drop the matching cached value.
 * Copying, serialization, structural matching and equality all walk both bounds and both closed
 * flags, while direct edits are rejected.
 */
package android.core

import app.syredex.utils.getMessage
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

class IntervalExpression : Node, Serializable {
    /**
     * Read from NodeTypeRegistry for each instance and returned as the display text, so it takes
     * part in equals and hashCode.
     */
    val intervalType: String = NodeTypeRegistry.getIntervalType()
    private var lowerBound: Node? = null
    private var upperBound: Node? = null
    private var lowerClosed = false
    private var upperClosed = false
    /**
     * Cached numeric bound values. The bound setters reset them to null, and they are neither
     * serialized nor compared in equals.
     */
    private var lowerValue: BigDecimal? = null
    private var upperValue: BigDecimal? = null

    constructor() : super() {}
    /**
     * Copies each non-null bound with the same two flags and makes this node its parent. The
     * closed flags and cached values are carried over as they are.
     */
    constructor(sourceNode: IntervalExpression, parent: Boolean, attrs: Boolean) : super(
        sourceNode,
        parent,
        attrs
    ) {
        val sourceLower: Node? = sourceNode.lowerBound
        this.lowerBound = if (sourceLower != null) sourceLower.copy(parent, attrs) else null
        if (this.lowerBound != null) {
            this.lowerBound!!.setParent(this)
        }
        val sourceUpper: Node? = sourceNode.upperBound
        this.upperBound = if (sourceUpper != null) sourceUpper.copy(parent, attrs) else null
        if (this.upperBound != null) {
            this.upperBound!!.setParent(this)
        }
        this.lowerClosed = sourceNode.lowerClosed
        this.upperClosed = sourceNode.upperClosed
        this.lowerValue = sourceNode.lowerValue
        this.upperValue = sourceNode.upperValue
    }

    /**
     * Stores the bounds as given without setting their parent to this node, unlike the setters and
     * the copy constructor. The cached values start as null.
     */
    constructor(lowerClosed: Boolean, lowerVal: Node?, upperVal: Node?, upperClosed: Boolean) : super() {
        this.lowerClosed = lowerClosed
        this.lowerBound = lowerVal
        this.upperBound = upperVal
        this.upperClosed = upperClosed
        lowerValue = null
        upperValue = null
    }

    fun setLowerValue(lowerValue: BigDecimal?) {
        this.lowerValue = lowerValue
    }

    fun getLowerValue(): BigDecimal? {
        return lowerValue
    }

    override fun hasStartPosition(): Boolean = true

    fun isUpperClosed(): Boolean {
        return upperClosed
    }

    fun isLowerClosed(): Boolean {
        return lowerClosed
    }

    override fun getChildCount(): Int = 2

    @Override
    override fun getChildAt(structure: Int): Node {
        // Indices of 2 or more fail the check. Index 0 yields the lower bound and 1 the upper, and
        // a null bound throws on the non-null assertion.
        Checks.check(structure < childCount, ListStrings.get(""))
        return if (structure == 0) lowerBound!! else upperBound!!
    }

    @Override
    override fun copy(selectedNodes: Boolean, onlyRoot: Boolean): Node {
        return IntervalExpression(this, selectedNodes, onlyRoot)
    }

    override fun getDisplayText(): String = intervalType

    fun getUpperValue(): BigDecimal? {
        return upperValue
    }

    @Override
    override fun insertChild(structure: Int, no: Node) {
        // Uses the same index check as getChildAt. Going through the setters keeps parent links,
        // dirty marking and cached values consistent.
        Checks.check(structure < childCount, getMessage(""))
        if (structure == 0) {
            setLowerBound(no)
        } else {
            setUpperBound(no)
        }
    }

    @Override
    override fun applyEdit(m: Edit?) {
        // Intervals do not accept edits, so every call throws CalcException with code Ma.
        throw CalcException(ErrorCode.Ma)
    }

    @Override
    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(source: ObjectInputStream, errorMessages: Version?) {
        val codec: Node.Codec = Node.Codec
        val lowerNode: Node? = codec.readNode(source, errorMessages)
        if (lowerBound != null) {
            setLowerBound(lowerNode!!)
        } else {
            lowerBound = lowerNode
            lowerBound!!.setParent(this)
        }
        val upperNode: Node? = codec.readNode(source, errorMessages)
        if (upperBound != null) {
            setUpperBound(upperNode!!)
        } else {
            upperBound = upperNode
            upperBound!!.setParent(this)
        }
        lowerClosed = source.readBoolean()
        upperClosed = source.readBoolean()
        super.readState(source, errorMessages)
    }

    @Override
    @Throws(IOException::class)
    override fun writeState(target: ObjectOutputStream) {
        val codec: Node.Codec = Node.Codec
        // The write order here must match the read order in readState. The cached BigDecimal
        // values are not written.
        codec.writeNode(lowerBound, target)
        codec.writeNode(upperBound, target)
        target.writeBoolean(lowerClosed)
        target.writeBoolean(upperClosed)
        super.writeState(target)
    }

    fun setUpperValue(upperValue: BigDecimal?) {
        this.upperValue = upperValue
    }

    override fun hasEndPosition(): Boolean = true

    @Override
    override fun isInsertable(on: Node): Boolean {
        if (on !is IntervalExpression) {
            return false
        }
        val io = on as IntervalExpression?
        if (lowerClosed != io!!.lowerClosed) {
            return false
        }
        if (upperClosed != io.upperClosed) {
            return false
        }
        if (lowerBound != null) {
            if (io.lowerBound == null) {
                return false
            }
            if (!lowerBound!!.isInsertable(io.lowerBound!!)) {
                return false
            }
        } else if (io.lowerBound != null) {
            return false
        }
        if (upperBound != null) {
            if (io.upperBound == null) {
                return false
            }
            if (!upperBound!!.isInsertable(io.upperBound!!)) {
                return false
            }
        } else if (io.upperBound != null) {
            return false
        }
        return true
    }

    @Override
    override fun tryMerge(on: Node, strict: Compare): Boolean {
        if (on !is IntervalExpression) {
            return false
        }
        val io = on as IntervalExpression?
        if (!lowerBound!!.tryMerge(io!!.lowerBound!!, strict)) {
            return false
        }
        if (!upperBound!!.tryMerge(io.upperBound!!, strict)) {
            return false
        }
        return if (lowerClosed != io.lowerClosed) {
            false
        } else upperClosed == io.upperClosed
    }

    fun getUpperBound(): Node? {
        return upperBound
    }

    fun setLowerBound(newLower: Node) {
        if (lowerBound != null) {
            lowerBound!!.setParent(null)
        }
        lowerBound = newLower
        lowerBound!!.setParent(this)
        markDirtyUp()
        lowerValue = null
    }

    fun setUpperClosed(upperClosed: Boolean) {
        this.upperClosed = upperClosed
    }

    /**
     * The cursor runs from 0 to 1, and canStart is true only at position 1.
     */
    override fun getMaxCursor(): Int = 1

    override fun canStart(): Boolean = cursor == 1

    fun getLowerBound(): Node? {
        return lowerBound
    }

    fun setUpperBound(newUpper: Node) {
        if (upperBound != null) {
            upperBound!!.setParent(null)
        }
        upperBound = newUpper
        upperBound!!.setParent(this)
        markDirtyUp()
        upperValue = null
    }

    fun setLowerClosed(lowerClosed: Boolean) {
        this.lowerClosed = lowerClosed
    }

    /**
     * True only when both ends are closed and the lower bound merges with the upper under
     * Compare.L. For example, [x, x] qualifies but [x, x) does not. The merge is tried only when
     * the lower end is closed.
     */
    val isSinglePoint: Boolean
        get() {
            if (lowerClosed) {
                if (lowerBound!!.tryMerge(upperBound!!, Compare.L)) {
                    if (upperClosed) {
                        return true
                    }
                }
            }
            return false
        }

    @Override
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IntervalExpression) {
            return false
        }
        val io = other as IntervalExpression?
        if (!super.equals(other)) {
            return false
        }
        if (if (lowerBound != null) lowerBound != io!!.lowerBound else io!!.lowerBound != null) {
            return false
        }
        if (if (upperBound != null) upperBound != io.upperBound else io.upperBound != null) {
            return false
        }
        if (lowerClosed != io.lowerClosed) {
            return false
        }
        if (upperClosed != io.upperClosed) {
            return false
        }
        return if (displayText != io.displayText) {
            false
        } else true
    }

    @Override
    override fun hashCode(): Int {
        // Combines the fields with multiplier 31 in the order lower bound, upper bound,
        // lowerClosed, upperClosed, display text. A null bound contributes 0, and these are the
        // same fields equals compares.
        var result: Int = if (lowerBound != null) lowerBound.hashCode() else 0
        result = 31 * result + if (upperBound != null) upperBound.hashCode() else 0
        result = 31 * result + java.lang.Boolean.valueOf(lowerClosed).hashCode()
        result = 31 * result + java.lang.Boolean.valueOf(upperClosed).hashCode()
        result = 31 * result + displayText.hashCode()
        return result
    }

    @Override
    override fun toString(): String {
        // Joins the base description, the interval type, the words open or closed for each end and
        // both bounds. A null bound appears as the text null.
        var result: String = describe()
        result += NodeTypeRegistry.getIntervalType()
        result += ""
        result += if (lowerClosed) "closed" else "open"
        result += ""
        result += lowerBound
        result += ""
        result += upperBound
        result += ""
        result += if (upperClosed) "closed" else "open"
        result += ""
        return result
    }
}
