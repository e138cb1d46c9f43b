package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** A node for an operation or function: its [ActionType2] type, an optional label and its operands. */
open class ContainerNode : Node, Serializable {

    private var nodeTypeValue: ActionType2? = null

    private var labelValue: String? = null

    /** The operands, in order. */
    protected var operands: MutableList<Node> = ArrayList()

    constructor() : super()

    constructor(other: ContainerNode, deep: Boolean, withState: Boolean) : super(other, deep, withState) {
        nodeTypeValue = other.nodeTypeValue
        labelValue = other.labelValue
        for (child in other.operands) {
            val copy = child.copy(deep, withState)
            copy.setParent(this)
            operands.add(copy)
        }
    }

    /** The operation this node stands for. */
    fun getType(): ActionType2 = nodeTypeValue!!

    /** The operation this node stands for, or null before it is set. */
    fun getTypeOrNull(): ActionType2? = nodeTypeValue

    /** Sets the operation and marks the node out of date. */
    fun setType(type: ActionType2) {
        setTypeSilently(type)
        markDirtyUp()
    }

    /** Sets the operation without marking anything out of date. */
    fun setTypeSilently(type: ActionType2) {
        nodeTypeValue = type
    }

    /** The name of a user function or variable this node refers to. */
    fun getLabel(): String? = labelValue

    /** Sets the name this node refers to. */
    fun setLabel(label: String?) {
        labelValue = label
        markDirtyUp()
    }

    override fun getChildCount(): Int = operands.size

    override fun getChildAt(index: Int): Node = operands[index]

    /** Operand at [index] (same as [getChildAt]). */
    fun operandAt(index: Int): Node = getChildAt(index)

    /** Operand at [index] (same as [getChildAt]). */
    fun getChildAt2(index: Int): Node = getChildAt(index)

    /** The first operand. */
    fun getFirstOperand(): Node = operands[0]

    /** The last operand. */
    fun getLastOperand(): Node = operands[operands.size - 1]

    /** The operand the operation acts on (the first one). */
    fun getBaseOperand(): Node = operands[0]

    /** Replaces the operand at [index]; an index one past the end appends. */
    override fun insertChild(index: Int, child: Node) {
        if (index < operands.size) {
            operands[index].setParent(null)
            operands[index] = child
        } else {
            operands.add(child)
        }
        child.setParent(this)
        markDirtyUp()
    }

    /** Appends an operand. */
    fun addChild(child: Node) {
        operands.add(child)
        child.setParent(this)
        markDirtyUp()
    }

    /** Removes the operand at [index]. */
    fun removeChildAt(index: Int) {
        val removed = operands.removeAt(index)
        removed.setParent(null)
        markDirtyUp()
    }

    /** Drops the last operand when it is an empty placeholder left by a trailing operator. */
    fun stripTrailingOperator() {
        if (operands.isNotEmpty() && operands[operands.size - 1] is ExpressionNode2) {
            removeChildAt(operands.size - 1)
        }
    }

    override fun getDisplayText(): String = NodeTypeRegistry.getFunctionType()

    override fun copy(kopiereKinder: Boolean, includeMarks: Boolean): Node = ContainerNode(this, kopiereKinder, includeMarks)

    override fun hasStartPosition(): Boolean = false

    override fun hasEndPosition(): Boolean = false

    override fun getMaxCursor(): Int = -1

    override fun canStart(): Boolean {
        if (operands.isEmpty()) return getCursor() == getMaxCursor()
        return getLastOperand().canStart()
    }

    override fun isInsertable(newText: Node): Boolean {
        if (newText !is ContainerNode || newText.javaClass != javaClass) return false
        if (nodeTypeValue != newText.nodeTypeValue || labelValue != newText.labelValue) return false
        if (operands.size != newText.operands.size) return false
        for (i in operands.indices) {
            if (!operands[i].isInsertable(newText.operands[i])) return false
        }
        return true
    }

    override fun tryMerge(other: Node, algo: Comparison): Boolean {
        if (other !is ContainerNode || other.javaClass != javaClass) return false
        if (nodeTypeValue != other.nodeTypeValue || labelValue != other.labelValue) return false
        if (operands.size != other.operands.size) return false
        for (i in operands.indices) {
            if (!operands[i].tryMerge(other.operands[i], algo)) return false
        }
        return true
    }

    /**
     * Evaluates the operands, then this operation with the values of the operands through the edit's evaluator
     * (as [CompositeNode] does); an operand without a value passes its error on.
     */
    override fun applyEdit(e: Edit?) {
        if (!isDirty()) return
        var error: ErrorCode = ErrorCode.NONE
        var failed = false
        val values: MutableList<Expression> = ArrayList()
        for (child in operands) {
            child.applyEdit(e)
            val value = child.getFirstChild()
            if (value == null) {
                if (error == ErrorCode.NONE) error = child.getKind()
                failed = true
            } else {
                values.add(value)
            }
        }
        if (failed) {
            setChildren(null)
            setKind(error)
            setDirty(false)
            return
        }
        try {
            setChildren(e!!.evaluator()!!.evaluate(values, this))
        } catch (ex: CalcException) {
            setChildren(null)
            setKind(ex.error)
            setDirty(false)
            return
        }
        setKind(ErrorCode.NONE)
        setDirty(false)
    }

    @Throws(IOException::class)
    override fun writeState(oos: ObjectOutputStream) {
        oos.writeUTF(nodeTypeValue!!.name)
        oos.writeBoolean(labelValue != null)
        if (labelValue != null) oos.writeUTF(labelValue!!)
        Codec.writeNodeList(operands, oos)
        super.writeState(oos)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readState(dis: ObjectInputStream, ver: Version?) {
        nodeTypeValue = ActionType2.valueOf(dis.readUTF())
        labelValue = if (dis.readBoolean()) dis.readUTF() else null
        for (child in operands) child.setParent(null)
        operands = Codec.readNodeList(dis, ver) ?: ArrayList()
        for (child in operands) child.setParent(this)
        super.readState(dis, ver)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContainerNode || other.javaClass != javaClass) return false
        if (!super.equals(other)) return false
        return nodeTypeValue == other.nodeTypeValue && labelValue == other.labelValue && operands == other.operands
    }

    override fun hashCode(): Int {
        var result = nodeTypeValue?.hashCode() ?: 0
        result = 31 * result + (labelValue?.hashCode() ?: 0)
        result = 31 * result + operands.hashCode()
        return result
    }

    override fun toString(): String = describe() + nodeTypeValue + (labelValue ?: "") + operands
}

/** The operation (see [ContainerNode.getType]). */
var ContainerNode.type: ActionType2
    get() = getType()
    set(value) = setType(value)

/** The operation (see [ContainerNode.getType]). */
val ContainerNode.nodeType: ActionType2 get() = getType()

/** The name this node refers to (see [ContainerNode.getLabel]). */
var ContainerNode.label: String?
    get() = getLabel()
    set(value) = setLabel(value)
