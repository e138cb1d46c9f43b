/*
 * Models a leaf node of an expression tree that reports no children and has one or two cursor
 * slots, depending on where it sits. Its position tests read the parent Sequence, fraction,
 * negation, grid or function node through Simplifier checks. isFirstInGroup combines those tests
 * to decide whether the end slot exists, and that decision drives setCursor, getMaxCursor,
 * containsEndPosition, isEndActive and canStart. applyEdit uses needsParentheses to choose between
 * a zero-number child with ZERO_VALUE and no children with NO_VALUE.
 */
package android.core

import app.syredex.utils.decryptString

import java.io.Serializable
import java.math.BigDecimal

class ExpressionNode2 : Node, Serializable {
    /**
     * Returned by getParent; setParent writes it and raises the dirty flag in the same step.
     */
    var parent3: Node? = null
    val label: String? = Settings2.emptyType

    /**
     * Both constructors clear the parent, so a new node or a copy starts detached and dirty until
     * its container calls setParent.
     */
    constructor() : super() {
        setParent(null)
    }

    constructor(source: ExpressionNode2?, deep: Boolean, withState: Boolean) : super(source, deep, withState) {
        setParent(null)
    }

    override fun getParent(): Node? {
        return parent3
    }

    /**
     * When isFirstInGroup holds, hasEndPosition is false and only slot 0 exists, so setCursor(1)
     * stores 0; other values pass through unchanged.
     */
    override fun setCursor(i: Int) {
        super.setCursor(if (i == 1 && isFirstInGroup()) 0 else i)
    }

    /**
     * The end slot is index 1 when an end position exists and index 0 otherwise, so only that
     * index on this exact node matches.
     */
    override fun containsEndPosition(position: Position): Boolean {
        if (position.node != this) return false
        return if (position.pos == if (hasEndPosition()) 1 else 0) true else false
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Accepts any other ExpressionNode2 and rejects every other node type; tryMerge below applies
     * the same rule.
     */
    override fun isInsertable(other: Node): Boolean {
        if (other !is ExpressionNode2) return false
        return true
    }

    override fun tryMerge(other: Node, comparison: Comparison): Boolean {
        if (other !is ExpressionNode2) return false
        return true
    }

    /**
     * This leaf accepts no inserted children, so every call goes to Checks.fail.
     */
    override fun insertChild(i: Int, child: Node) {
        Checks.fail(decryptString(""))
    }

    override fun getChildCount(): Int {
        return 0
    }

    /**
     * With a child count of 0 no index is valid, and Checks.fail runs before the return is
     * reached.
     */
    override fun getChildAt(i: Int): Node {
        Checks.fail()
        return null!!
    }

    /**
     * Compact layout or first-in-group leaves only slot 0; otherwise the node gains a second slot,
     * index 1.
     */
    override fun hasEndPosition(): Boolean {
        return if (AppSettings.isCompactLayout() || isFirstInGroup()) false else true
    }

    override fun getDisplayText(): String {
        return label ?: ""
    }

    override fun getMaxCursor(): Int {
        if (hasEndPosition()) return 1
        return 0
    }

    /**
     * True only while active and with the cursor on the last slot: cursor 1 when an end position
     * exists, cursor 0 when it does not.
     */
    override fun isEndActive(): Boolean {
        if (!isActive) return false
        return if (getCursor() == if (hasEndPosition()) 1 else 0) true else false
    }

    /**
     * First rules out contexts where the node is one operand among several: an operator list with
     * more than one child, a single-child sequence inside such a list, or any grid parent. Because
     * grid parents return false here, isEditable can only succeed through its function branch when
     * called from this method.
     */
    fun isFirstInGroup(): Boolean {
        val parentGroup = getParent()
        // exclude ancestor groups
        if (parentGroup != null) {
            if (Simplifier.instance.isOperatorList(parentGroup) && parentGroup.getChildCount() > 1) return false
            else if (Simplifier.instance.isSequence(parentGroup) && parentGroup.getChildCount() == 1
                && Simplifier.instance.isOperatorList(parentGroup.getParent())
                && parentGroup.getParent()!!.getChildCount() > 1
            ) return false
            else if (Simplifier.instance.isGridNode(parentGroup)) return false
        }

        // Any one of the positional tests is enough; isPrecededBy is called in infix mode here,
        // whereas isTrailingTerm uses the implicit-operator mode.
        return if (isTerminal
            || isNumeratorEdge
            || isEditable()
            || isPrecededBy(true)
            || isInFraction
            || isBetweenOperators
            || isBeforeNegation
        ) true else false
    }

    /**
     * True when the cursor is on the highest slot: 1 with an end position, 0 without one.
     */
    override fun canStart(): Boolean {
        return if (getCursor() == getMaxCursor()) true else false
    }

    /**
     * In an extended grid, true only in the last column; for example, with 3 columns, columnOf
     * returning 2 gives true. In an enclosing function, true only for the last child at or after
     * minChildIndex. Every other case gives false.
     */
    override fun isEditable(): Boolean {
        if (Simplifier.instance.isGridNode(getParent())) {
            val grd: Grid = getParent() as Grid
            if (!grd.isExtended) return false

            val columns = grd.columnCount() // Number of columns of the grid
            val indexGridBeingEdited: Int = grd.columnOf(this) // index of the column that is being edited

            // check if the ExpressionNode2 is in the last column
            return if (indexGridBeingEdited == columns - 1) true else false
        }

        if (Simplifier.instance.isFunction(getParent())) {
            val pn: ContainerNode = getParent() as ContainerNode
            val d: Flag = pn.nodeType

            if (d.isEnclosing()) {
                val inx: Int = pn.indexOfChild(this)

                // An index below minChildIndex is rejected even if it is the last child; indexes
                // between the minimum and the last child fall through to false.
                if (inx < d.minChildIndex()) return false
                else if (inx == pn.getChildCount() - 1) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * A parentless node, or any one of four positional tests, decides that applyEdit inserts a
     * zero placeholder.
     */
    fun needsParentheses(): Boolean {
        // top-level expression
        if (getParent() == null) return true

        if (isNumeratorEdge) return true

        if (isInFraction) return true

        if (isBetweenOperators) return true

        if (isBeforeNegation) return true

        return false
    }

    /** Walks up from this node, confirming that no structural siblings follow it. */
    val isTerminal: Boolean
        get() {
            // The climb starts with parentNode set to this node itself; child trails one level
            // below, so indexOfChild is always asked of the direct parent of child.
            var child: Node = this
            var parentNode: Node? = this

            while (parentNode != null) {
                if (Simplifier.instance.isSequence(parentNode)) {
                    // check if child is last in sequence
                    val idx: Int = parentNode.indexOfChild(child)

                    // A following sibling in a sequence at any level ends the check; for example,
                    // child index 1 of 3 returns false.
                    if (idx < parentNode.getChildCount() - 1) {
                        return false
                    }
                } else if (Simplifier.instance.isPlaceholder(parentNode)) {
                    // An enabled placeholder ancestor, or any function or grid ancestor, means the
                    // node is not terminal.
                    if ((parentNode as Placeholder).isEnabledByPolicy) {
                        return false
                    }
                } else if (Simplifier.instance.isFunction(parentNode)) {
                    return false
                } else if (Simplifier.instance.isGridNode(parentNode)) return false

                child = parentNode
                parentNode = parentNode.getParent()
            }

            // Reached only when the walk passes the root without meeting any stopping ancestor.
            return true
        }

    /** True if this node is the final operand of an expression chain. */
    val isTrailingTerm: Boolean
        get() = (isNumeratorEdge
                || isPrecededBy(false)
                || isInFraction
                || isBetweenOperators
                || isBeforeNegation)

    /** True if a + or − follows this node in its sequence, either at the start or right after another operator. */
    val isNumeratorEdge: Boolean
        get() {
            if (!Simplifier.instance.isSequence(getParent())) return false
            val sr1: Sequence = getParent() as Sequence
            val idx: Int = sr1.indexOfChild(this)
            val opcount: Int = sr1.operatorCount()
            // First case: the node is child 0 and operator 0 is PLUS or MINUS. Second case: the
            // operator at idx − 1 is in OPERATORS and the operator at idx is PLUS or MINUS. The
            // check opcount ≥ idx + 1 keeps getOperator(idx) in range; for example, idx 2 needs at
            // least 3 operators.
            return if (idx == 0 && opcount >= 1 && (sr1.getOperator(0) == Flag.PLUS
                        || sr1.getOperator(0) == Flag.MINUS)
            ) true else if ((idx > 0 && opcount >= idx + 1) && Flag.OPERATORS.list().contains(sr1.getOperator(idx - 1)) && (sr1.getOperator(idx) == Flag.PLUS || sr1.getOperator(idx) == Flag.MINUS)
            ) true else false
        }

    /** True if this node ends the denominator sequence of a fraction, right after a + or −. */
    val isInFraction: Boolean
        get() {
            // only Sequence parents can participate in a fraction denominator context
            if (!Simplifier.instance.isSequence(getParent())) return false

            // get parent as fraction
            val fraction: Node? = getParent()!!.getParent()
            if (!Simplifier.instance.hasOperator(fraction, Flag.FRACTION)) return false

            // sequence must be in the second (denominator) slot of the fraction
            if (fraction!!.indexOfChild(getParent()!!) != 1) return false

            // the sequence needs at least two children
            val sr1: Sequence = getParent() as Sequence
            // opcount holds the child count here, so the node must be the last of at least two
            // children.
            val opcount: Int = getParent()!!.getChildCount()
            if (opcount < 2) return false

            // Because the count check gives idx ≥ 1, idx − 1 is a valid operator index; for
            // example, with 3 children, operator 1 must be PLUS or MINUS.
            val idx: Int = getParent()!!.indexOfChild(this)
            if (idx != opcount - 1) return false

            // check that it has a preceding operator (+/-)
            if ((idx == opcount - 1) && (sr1.getOperator(idx - 1) == Flag.PLUS
                        || sr1.getOperator(idx - 1) == Flag.MINUS)
            ) return true

            return false
        }

    /**
     * True when the parent is a NEGATION node that is not active and this node is child 1 or
     * later; child 0 never qualifies.
     */
    private val isBeforeNegation: Boolean
        get() {
            if (!Simplifier.instance.hasOperator(getParent(), Flag.NEGATION)) return false

            if (getParent()!!.isActive) return false

            val idx: Int = getParent()!!.indexOfChild(this)

            return if (idx >= 1) true else false
        }

    val isBetweenOperators: Boolean
        get() {
            // Must be in a sequence
            if (!Simplifier.instance.isSequence(getParent())) return false

            val seq3: Sequence = getParent() as Sequence
            val idx: Int = seq3.indexOfChild(this)

            // Operators are needed on both sides, so the first and last children are excluded. For
            // example, in a − b + c with operators [MINUS, PLUS], b at index 1 qualifies.
            if (idx == 0 || idx == seq3.getChildCount() - 1) return false

            // operator on the left is + or −
            if (seq3.getOperator(idx - 1) != Flag.PLUS && seq3.getOperator(idx - 1) != Flag.MINUS
            ) return false

            // operator on the right is + or −
            return if (seq3.getOperator(idx) != Flag.PLUS && seq3.getOperator(idx) != Flag.MINUS
            ) false else true
        }

    /**
     * Requires the node to be the last of at least two sequence children. The operator before it,
     * at index childCount − 2, must be in OPERATORS in infix mode, or must be IMPLICIT by identity
     * otherwise.
     */
    fun isPrecededBy(infixMode: Boolean): Boolean {
        if (!Simplifier.instance.isSequence(getParent())) return false // must be within a Sequence

        val sr1: Sequence = getParent() as Sequence
        val opcount: Int = getParent()!!.getChildCount()
        if (opcount < 2) return false

        // must be the last node
        val idx: Int = getParent()!!.indexOfChild(this)
        if (idx != opcount - 1) return false

        // Within parent sequence get the operator before this terminal
        val op = sr1.getOperator(opcount - 2)

        if (infixMode && !Flag.OPERATORS.list().contains(op)) {
            return false
        } else if (!infixMode && op !== Flag.IMPLICIT) {
            return false
        }

        return true
    }

    /**
     * Goes through the copy constructor, so the copy is detached from any parent.
     */
    override fun copy(deep: Boolean, withState: Boolean): Node {
        return ExpressionNode2(this, deep, withState)
    }

    /**
     * The token is not read; the outcome depends only on needsParentheses. The dirty flag is
     * cleared last, after setChildren and setKind.
     */
    override fun applyEdit(token: Edit?) {
        // a node that needs parentheses gets a zero placeholder
        if (needsParentheses() == true) {
            setChildren(Simplifier.instance.singletonList(Simplifier.instance.createNumber(BigDecimal.ZERO)))
            setKind(ErrorCode.ZERO_VALUE)
        } else {
            setChildren(null)
            setKind(ErrorCode.NO_VALUE)
        }
        setDirty(false)
    }

    /**
     * Adds no checks beyond the runtime class and the base comparison, so label and parent3 play
     * no part in equality.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null) return false
        if (javaClass != obj.javaClass) return false
        if (!super.equals(obj)) return false

        return true
    }

    /**
     * Each reparenting marks the node dirty.
     */
    override fun setParent(parent: Node?) {
        parent3 = parent
        setDirty(true)
    }

    override fun toString(): String {
        return describe() + Settings2.emptyType
    }

    companion object
}
