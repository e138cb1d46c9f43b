/*
 * Holds an expression as two parallel lists: operands, and operators that sit between them, plus
 * one evaluation status flag per operator. Structural edits (insert, remove, replace) reparent
 * children, mark the node dirty upward and clear the error and note lists. applyEdit first applies
 * edits to every operand and collects each one's first result into a working stack. It then
 * reduces that stack either by repeated highest-priority passes (evaluate) or by a left-to-right
 * operand stack (evaluateWithFlags), and stores the outcome through setChildren and setKind.
 * writeState and readState persist operators, operands and flags in that fixed order.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

/**
 * A flat sequence of operands separated by binary operators.
 * Evaluated with operator precedence and priority-based grouping.
 */
class ExpressionChain : TreeNode, Serializable {

    /** Collected errors. */
    val errors: MutableList<Any?> = ArrayList()
    /** Collected notes. */
    val notes: MutableList<Any?> = ArrayList()
    /** Argument (operand) list. */
    var operands: MutableList<TreeNode> = ArrayList()
    /** Operator symbols, one fewer than operands. */
    var operators: MutableList<ActionType2> = ArrayList()
    /** Per-operator evaluation status flags. */
    private var flags: MutableList<ErrorCode> = ArrayList()

    /** Node type key. */
    val key: String = NodeTypeRegistry.getBinarySequenceType()

    /**
     * Creates an empty chain; callers build it up with appendOperand and appendOperator, keeping
     * operators one fewer than operands.
     */
    constructor() : super()

    /**
     * Copies another chain: each operand is copied with the same deep and aggressive arguments and
     * reparented to the new chain, while the operator and flag lists are copied as new lists
     * holding the same entries.
     */
    constructor(original: ExpressionChain, deep: Boolean, aggressive: Boolean) : super(original, deep, aggressive) {
        // Locks the source chain, the same monitor clearCaches holds while emptying these lists,
        // so a concurrent clear cannot interleave with the copy.
        synchronized(original) {
            errors.addAll(original.errors)
            notes.addAll(original.notes)
        }
        // The operand list is rebuilt here, so the new chain never shares operand objects with the
        // original.
        operands = ArrayList()
        for (child in original.operands) {
            val childCopy = child.copy(deep, aggressive)
            operands.add(childCopy)
            childCopy.setParent(this)
        }
        operators = ArrayList(original.operators)
        flags = ArrayList(original.flags)
    }

    /** Predicate: atomic non-container or a recognized bracket group. */
    private fun isAtomic(node: TreeNode): Boolean {
        // Accepts only a DecimalEntry, or a ContainerNode whose type is PAREN_GROUP or
        // BRACE_GROUP; anything else counts as non-atomic for hasActiveDescendant.
        if (node is DecimalEntry) return true
        if (node is ContainerNode && (node.type == ActionType2.PAREN_GROUP || node.type == ActionType2.BRACE_GROUP)) return true
        return false
    }

    /** Evict error/note caches after structural mutation. */
    private fun clearCaches() {
        // Runs under the chain's own lock, the same monitor the copy constructor takes on its
        // source.
        synchronized(this) {
            errors.clear()
            notes.clear()
        }
    }

    override fun getDisplayText(): String {
        return key
    }

    override fun copy(deep: Boolean, aggressive: Boolean): TreeNode {
        return ExpressionChain(this, deep, aggressive)
    }

    /** Resolves a blank or space operator by walking left over in-between operands. */
    fun resolveOperator(index: Int): ActionType2 {
        // Only BLANK and SPACE are rewritten; every other operator is returned unchanged.
        var resolved = operators[index]
        // Walks left while the operand between two operators is an ExpressionNode2 reporting
        // isBetweenOperators. Each SPACE passed flips the result between BLANK and SPACE, and a
        // BLANK is passed over unchanged. Example: operators [SPACE, BLANK] at index 1, where
        // operand 1 qualifies: probe 0 sees SPACE, so BLANK becomes SPACE.
        if (resolved == ActionType2.BLANK || resolved == ActionType2.SPACE) {
            var probe = index - 1
            while (probe > -1) {
                val node = operands[probe + 1]
                // The operand checked is the one just right of operator probe, that is, between
                // operator probe and the operator currently being resolved.
                if (node !is ExpressionNode2 || !node.isBetweenOperators()) break
                val prev = operators[probe]
                if (prev == ActionType2.SPACE) {
                    val next = if (ActionType2.BLANK != resolved) ActionType2.BLANK else ActionType2.SPACE
                    resolved = next
                } else if (prev == ActionType2.BLANK) {
                    // Continue probing left
                } else {
                    // Any other operator ends the walk and leaves the result as it stands.
                    break
                }
                probe--
            }
        }
        return resolved
    }

    /** Evaluation status per operator position. */
    fun getFlags(): List<ErrorCode> {
        return flags
    }

    /** Evaluation status for one operator. */
    fun getFlag(row: Int): ErrorCode {
        return flags[row]
    }

    /** Sets the evaluation status for one operator. */
    fun setFlag(index: Int, flag: ErrorCode) {
        flags[index] = flag
    }

    /** Number of arguments in this chain. */
    override fun getChildCount(): Int {
        return operands.size
    }

    /** Argument at index. */
    override fun getChildAt(index: Int): TreeNode {
        val child = operandAt(index)
        return child
    }

    override fun getMaxCursor(): Int {
        return -1
    }

    /** Replaces the argument at row; a row one past the end appends. */
    override fun insertChild(row: Int, child: TreeNode) {
        // A row equal to the child count appends a new operand. Every lower row replaces the
        // existing operand rather than shifting it.
        if (row == getChildCount()) {
            appendOperand(child)
            return
        }
        // Rows past the end are rejected by Assert.check before replaceOperand could index out of
        // range.
        Assert.check(row < getChildCount(), "")
        replaceOperand(row, child)
    }

    /** Replaces the operand at index, detaching the old one. */
    fun replaceOperand(index: Int, child: TreeNode) {
        // The old operand's parent link is cleared before the slot is overwritten, so it no longer
        // points at this chain.
        operands[index].setParent(null)
        operands[index] = child
        child.setParent(this)
        markDirtyUp()
        clearCaches()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpressionChain) return false
        // Two chains are equal only if the superclass comparison holds and their operand, operator
        // and flag lists are equal element by element.
        if (!super.equals(other)) return false

        if (operands != other.operands) return false
        if (operators != other.operators) return false
        if (flags != other.flags) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the operand, operator, flag, error and note lists and the display text with the
        // usual multiply-by-31 scheme.
        var result = operands.hashCode()
        result = 31 * result + operators.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + errors.hashCode()
        result = 31 * result + notes.hashCode()
        result = 31 * result + getDisplayText().hashCode()
        return result
    }

    /** Number of operators. */
    fun operatorCount(): Int {
        return operators.size
    }

    /** Index of the first occurrence of the operator, or -1. */
    fun indexOfOperator(operator: ActionType2): Int {
        val size = operators.size
        for (i in 0 until size) {
            if (operators[i] == operator) {
                return i
            }
        }
        return -1
    }

    /** Highest priority among operators. */
    fun maxPriority(ops: List<ActionType2>): Int {
        // Starts from 0, so if every operator has a priority of 0 or less, or the list is empty,
        // the result is 0.
        var max = 0
        for (o in ops) {
            val p = o.priority
            if (p > max) max = p
        }
        return max
    }

    /** Operand at index. */
    fun operandAt(index: Int): TreeNode {
        return operands[index]
    }

    /** Skips blank and space operators starting at index. */
    fun skipBlanks(ops: List<ActionType2>, index: Int): Int {
        var i = index
        // Returns the first index at or after the start whose operator is neither BLANK nor SPACE,
        // or the list size. Example: [BLANK, SPACE, PLUS] from 0 gives 2.
        while (i < ops.size && (ops[i] == ActionType2.BLANK || ops[i] == ActionType2.SPACE)) {
            i++
        }
        return i
    }

    /** Operator at index. */
    fun getOperator(index: Int): ActionType2 {
        return operators[index]
    }

    /** Returns a copy with the first $last+1 operands and operators removed, collapsing to a single child if only one remains. */
    fun simplifiedCopy(last: Int, deep: Boolean): TreeNode {
        // Works on a copy, so this chain is left untouched.
        val copy = copy(deep)
        val result = copy as ExpressionChain
        // Each pass removes the current first operand and first operator. Example: on a+b+c with
        // last 0, one pass leaves b+c; with last 1, only c remains.
        for (j in 0..last) {
            copy.removeOperand(0)
            copy.removeOperator(0)
        }
        // When a single operand survives, it is detached from the copy and returned on its own
        // instead of a one-element chain.
        if (result.getChildCount() == 1) {
            val collapsed = result.getChildAt(0)
            result.removeOperand(0)
            return collapsed
        }
        return result
    }

    /** Returns a copy truncated after operand $first, collapsing to a single child if only one remains. */
    fun collapseFrom(first: Int, deep: Boolean): TreeNode {
        // Works on a copy, so this chain is left untouched.
        val copy = copy(deep)
        val result = copy as ExpressionChain
        // Runs once per operator from first onward, each time removing operand first+1 and
        // operator first. This keeps operands 0..first and the operators between them. Example:
        // a+b*c with first 0 removes b and then c, leaving only a.
        for (i in first until operators.size) {
            copy.removeOperand(first + 1)
            copy.removeOperator(first)
        }
        if (result.getChildCount() == 1) {
            val collapsed = result.getChildAt(0)
            result.removeOperand(0)
            return collapsed
        }
        return result
    }

    /**
     * Returns operands[$from+1..$to] as a sub-chain (or single copy).
     */
    fun subRange(from: Int, to: Int, deep: Boolean): TreeNode {
        // from is exclusive and to is inclusive. Example: from 0, to 2 yields operands 1 and 2
        // joined by operator 1, while from 1, to 2 yields a copy of operand 2 alone.
        if (from + 1 == to) {
            return operandAt(to).copy(deep)
        }
        val sub = ExpressionChain()
        // Operands placed in a sub-chain are always deep-copied, whatever deep says, and each gets
        // the operator that follows it except the last.
        for (i in from + 1..to) {
            sub.appendOperand(operandAt(i).copy(true))
            if (i < to) {
                sub.appendOperator(getOperator(i))
            }
        }
        return sub
    }

    /** Fresh list where every slot is ErrorCode.x. */
    fun defaultFlags(count: Int): MutableList<ErrorCode> {
        val result = ArrayList<ErrorCode>()
        for (i in 0 until count) {
            result.add(ErrorCode.x)
        }
        return result
    }

    /** Reduces every operator of the given priority, left to right. */
    fun reduceLevel(evaluator: Evaluator2, pri: Int, executionStacks: MutableList<Any?>, operatorList: MutableList<ActionType2>, originalIndexes: MutableList<Int>, outFlags: MutableList<ErrorCode>): MutableList<Any?> {
        // Reduces in place: executionStacks holds one node per remaining operand, operatorList the
        // remaining operators, and originalIndexes maps each remaining operator back to its
        // position in the chain.
        var i = 0
        var subResults: MutableList<Any?>? = null
        var stackLength = operatorList.size
        // stackLength shrinks with every reduction. This loop only stops once no operator of
        // priority pri is left at or after i.
        while (i < stackLength) {
            val op = operatorList[i]
            // Operators of other priorities are stepped over and stay for a later pass at their
            // own level.
            if (op.priority != pri) {
                i++
                continue
            }
            try {
                // The operands on both sides of operator i are combined. The chain itself is
                // passed as context only for operators in BINARY_OPS.
                subResults = evaluator.applyOperator(op, null, executionStacks[i] as TreeNode, executionStacks[i + 1] as TreeNode, false, if (ActionType2.BINARY_OPS.members().contains(op)) this else null)
                // Removing index i twice drops both operands. The combined node then takes their
                // place, and i is not advanced, so the new node is tested against the next
                // operator. This makes equal-priority operators group left to right, e.g. a-b-c
                // becomes (a-b)-c.
                executionStacks.removeAt(i)
                executionStacks.removeAt(i)
                executionStacks.add(i, ExpressionSimplifier2.CellRules.listToNode(subResults))
                operatorList.removeAt(i)
                originalIndexes.removeAt(i)
                stackLength--
            } catch (e: CalcException) {
                // Records the failure on the operator's original position, so the flag lines up
                // with the chain's operators even after earlier reductions, then rethrows.
                outFlags[originalIndexes[i]] = e.getError()
                throw e
            }
        }
        return subResults!!
    }

    /** Collapse operand range with uniform operators. */
    fun reduceRange(evaluator: Evaluator2, executionStacks: MutableList<Any?>, operatorList: MutableList<ActionType2>, start: Int, end: Int): MutableList<Any?> {
        // Orders the operands of one BLANK/SPACE run by absolute value. Each operand is evaluated
        // to a BigDecimal with the evaluator's MathContext.
        val seq = java.util.ArrayList<Int>()
        val mags = java.util.ArrayList<java.math.BigDecimal>()
        var i = start
        val last = end + 1
        // Insertion sort into descending magnitude: a value goes in front of the first stored
        // value smaller than it, otherwise at the end. Example: magnitudes 2, 5, 3 at positions 0,
        // 1, 2 give seq [1, 2, 0] and mags [5, 3, 2].
        while (i < last) {
            val nw = executionStacks[i] as TreeNode
            val m = evaluator.evaluateState(StateHolder2(nw, 0)).toBigDecimal(evaluator.getMathContext()).abs()
            var j = 0
            val q = i - start
            while (j < q) {
                if (mags[j].compareTo(m) < 0) {
                    seq.add(j, i)
                    mags.add(j, m)
                    break
                }
                j++
            }
            // Reached when no smaller magnitude was found, including the first operand where q is
            // 0, so the value is appended.
            if (j == q) {
                seq.add(j, i)
                mags.add(j, m)
            }
            i++
        }

        // Compares the largest and smallest magnitudes with the MathContext's isAscending. The
        // answer decides whether operands are combined in sorted order or in their written order.
        val ascending = evaluator.getMathContext().isAscending(mags[0], mags[mags.size - 1])
        var subResults: MutableList<Any?>
        var result: TreeNode = ExpressionSimplifier2.CellRules.getOneNumber()
        var j = 0
        val q = seq.size
        while (j < q) {
            // In sorted order seq supplies the operand positions; otherwise positions run start,
            // start+1, and so on.
            val index = if (ascending) seq[j] else start + j
            val n = executionStacks[index] as TreeNode
            // The operand at start has no operator before it inside the run, so BLANK is used.
            // Every other operand uses the operator just left of it.
            val op = if (index == start) ActionType2.BLANK else operatorList[index - 1]
            subResults = evaluator.applyOperator(op, null, result, n, false, null)
            result = subResults[0] as TreeNode
            j++
        }
        return arrayListOf<Any?>(result)
    }

    /** Reduces every run of blank and space operators. */
    fun reduceAll(evaluator: Evaluator2, executionStacks: MutableList<Any?>, operatorList: MutableList<ActionType2>, originalIndexes: MutableList<Int>): MutableList<Any?> {
        var subResults: MutableList<Any?>? = null
        val stackLength = operatorList.size
        var curlen = stackLength
        var i = 0
        // curlen shrinks by each run's length. i is not advanced after a reduction, so the merged
        // node is checked again for a following run.
        while (i < curlen) {
            val runEnd = skipBlanks(operatorList, i)
            // skipBlanks returns i itself when operator i is neither BLANK nor SPACE, so that
            // position is not part of a run.
            if (runEnd == i) {
                i++
                continue
            }
            val run = runEnd - i
            // A run of operators i..runEnd-1 joins operands i..runEnd. For example, i 0 and runEnd
            // 2 merges three operands into one.
            subResults = reduceRange(evaluator, executionStacks, operatorList, i, runEnd)
            // Removes the run's operands and operators, and their original indexes, so all three
            // working lists stay aligned.
            Messages.removeRange(executionStacks, i, runEnd + 1)
            executionStacks.add(i, ExpressionSimplifier2.CellRules.listToNode(subResults))
            Messages.removeRange(operatorList, i, runEnd)
            Messages.removeRange(originalIndexes, i, runEnd)
            curlen -= run
        }
        return subResults!!
    }

    /** Collapse tail of stacks while priority permits. */
    fun reduceUntil(evaluator: Evaluator2, executionStacks: MutableList<Any?>, liveStacks: MutableList<Any?>, originalIndexes: MutableList<Int>, operatorList: MutableList<ActionType2>, outFlags: MutableList<ErrorCode>, lookAhead: ActionType2) {
        // Reduces the top two stack entries while the last pending operator binds at least as
        // tightly as lookAhead, or lookAhead is END, which drains the stack.
        while (executionStacks.size > 1) {
            // originalIndexes holds chain positions, so operatorList here is indexed by original
            // position; evaluateWithFlags passes the chain's own operators.
            val lastPri = operatorList[originalIndexes[originalIndexes.size - 1]].priority
            if (lastPri >= lookAhead.priority || lookAhead == ActionType2.END) {
                val unit = executionStacks.size - 1
                val before = unit - 1
                // Each stack entry is a list whose first element is the operand node.
                val op1 = (executionStacks[before] as List<*>)[0] as TreeNode
                val op2 = (executionStacks[unit] as List<*>)[0] as TreeNode
                val index = originalIndexes.size - 1
                val originalIndex = originalIndexes[index]
                val op = resolveOperator(originalIndex)
                // The live flag of the right-hand entry is passed through to applyOperator.
                val isErrObj = liveStacks[unit] as Boolean
                val subResults = try {
                    evaluator.applyOperator(op, null, op1, op2, isErrObj, if (ActionType2.BINARY_OPS.members().contains(op)) this else null)
                } catch (e: CalcException) {
                    outFlags[originalIndex] = e.getError()
                    throw e
                }
                // The right entry is removed before the left so that index before stays valid. The
                // result list then replaces both entries.
                executionStacks.removeAt(unit)
                executionStacks.removeAt(before)
                originalIndexes.removeAt(index)
                executionStacks.add(before, subResults)
                liveStacks.removeAt(unit)
                liveStacks.removeAt(before)
                // A combined entry is always marked not live.
                liveStacks.add(before, false)
                continue
            }
            break
        }
    }

    /** Evaluates by repeatedly reducing the highest-priority operators. */
    fun evaluate(evaluator: Evaluator2, executionStacks: MutableList<Any?>) {
        // Works on a copy of the operators; flags start fresh at ErrorCode.x and are stored on
        // both success and failure.
        val operatorList: MutableList<ActionType2> = ArrayList(operators)
        val f = defaultFlags(operatorList.size)
        try {
            // A missing first operand is replaced by zero, so an expression with a leading
            // operator still has a left-hand value.
            if (executionStacks[0] == null) {
                executionStacks[0] = ExpressionSimplifier2.CellRules.createNumber(java.math.BigDecimal.ZERO)
            }
            val originalIndexes: MutableList<Int> = ArrayList()
            var i = 0
            val q = operatorList.size
            while (i < q) {
                originalIndexes.add(i)
                i++
            }
            i = 0
            val q2 = operatorList.size
            while (i < q2) {
                // Each BLANK or SPACE is resolved against its neighbours up front, using the
                // chain's positions before any reduction changes them.
                operatorList[i] = resolveOperator(i)
                i++
            }
            var subResults: MutableList<Any?> = arrayListOf(executionStacks[0])
            // Each pass reduces every operator at the highest remaining priority. The BLANK level
            // goes through reduceAll, all other levels through reduceLevel, until one operand
            // remains.
            while (executionStacks.size > 1) {
                val pri = maxPriority(operatorList)
                if (pri == ActionType2.BLANK.priority) {
                    subResults = reduceAll(evaluator, executionStacks, operatorList, originalIndexes)
                } else {
                    subResults = reduceLevel(evaluator, pri, executionStacks, operatorList, originalIndexes, f)
                }
            }
            IterationGuard.checkpoint()
            // On success the final reduction becomes this node's children and the kind is reset to
            // ErrorCode.x.
            setChildren(subResults)
            setKind(ErrorCode.x)
            flags = f
        } catch (e: CalcException) {
            IterationGuard.checkpoint()
            // On failure the node is marked clean with no children, and its kind carries the
            // CalcException's error.
            setDirty(false)
            setChildren(null)
            setKind(e.getError())
            flags = f
        }
    }

    /** Evaluates left to right with an operand stack, reducing while the next operator's priority permits. */
    fun evaluateWithFlags(evaluator: Evaluator2, executionStacks: MutableList<Any?>, liveStacks: MutableList<Any?>) {
        // st2 and live2 form the operand stack and its live flags; operatorIndexes is the stack of
        // pending operator positions.
        val st2: MutableList<Any?> = ArrayList()
        val live2: MutableList<Any?> = ArrayList()
        val operatorIndexes: MutableList<Int> = java.util.ArrayList()
        val f = defaultFlags(operators.size)
        // The first operand falls back to zero when missing, and is wrapped in a list like every
        // other stack entry.
        val currentOperand = mutableListOf<Any?>(executionStacks[0] ?: ExpressionSimplifier2.CellRules.createNumber(java.math.BigDecimal.ZERO))
        st2.add(currentOperand)
        live2.add(liveStacks[0])
        try {
            // The evaluator is attached to this chain before any operator is applied.
            evaluator.attach(this)
            val lastIdx = operators.size
            var i = 0
            // Shunting-style loop: before pushing operator i, pending operators that bind at least
            // as tightly are reduced. Example: for a p b q c where q has higher priority than p,
            // nothing is reduced before q, so END reduces b q c first and then a p with that
            // result.
            while (i < lastIdx) {
                val op = resolveOperator(i)
                reduceUntil(evaluator, st2, live2, operatorIndexes, operators, f, op)
                // The increment that follows means the next pushed operand is executionStacks
                // entry i+1, the one right of operator i.
                operatorIndexes.add(i)
                i++
                st2.add(java.util.ArrayList<Any?>(executionStacks.subList(i, i + 1)))
                live2.add(liveStacks[i])
            }
            // END forces every remaining pending operator to be reduced, leaving one entry whose
            // list becomes the children.
            reduceUntil(evaluator, st2, live2, operatorIndexes, operators, f, ActionType2.END)
            IterationGuard.checkpoint()
            setChildren(st2[0] as MutableList<Any?>)
            setKind(ErrorCode.x)
            flags = f
        } catch (e: CalcException) {
            IterationGuard.checkpoint()
            setDirty(false)
            setChildren(null)
            setKind(e.getError())
            flags = f
        }
    }

    /** Inserts an operator at index, marking the chain dirty. */
    fun insertOperator(index: Int, operator: ActionType2) {
        // A matching ErrorCode.x flag is inserted at the same index, keeping flags aligned with
        // operators.
        operators.add(index, operator)
        flags.add(index, ErrorCode.x)
        markDirtyUp()
        clearCaches()
    }

    /** Replaces the operator at index; caches stay when swapping within NEUTRAL/iB or BLANK/SPACE. */
    fun setOperator(index: Int, operator: ActionType2) {
        val previous = operators[index]
        operators[index] = operator
        markDirtyUp()
        // Swapping between NEUTRAL and iB, or between BLANK and SPACE, keeps the error and note
        // lists. Any other change clears them, and every change marks the chain dirty.
        val neutralSwap = (previous == ActionType2.iB || previous == ActionType2.NEUTRAL) && (operator == ActionType2.iB || operator == ActionType2.NEUTRAL)
        val blankSwap = (previous == ActionType2.SPACE || previous == ActionType2.BLANK) && (operator == ActionType2.SPACE || operator == ActionType2.BLANK)
        if (!neutralSwap && !blankSwap) {
            clearCaches()
        }
    }

    /** Removes the operand at index. */
    fun removeOperand(index: Int) {
        // The removed operand is detached with clearActiveChain and a null parent before it leaves
        // the list.
        val rem = operandAt(index)
        rem.clearActiveChain()
        rem.setParent(null)
        operands.removeAt(index)
        markDirtyUp()
        clearCaches()
    }

    /** Removes the operator at index. */
    fun removeOperator(index: Int) {
        // The flag at the same index is removed too, so both lists keep the same length.
        operators.removeAt(index)
        flags.removeAt(index)
        markDirtyUp()
        clearCaches()
    }

    override fun applyEdit(state: Edit?) {
        // Clean chains keep their previous result.
        if (!isDirty()) {
            return
        }
        val st2 = ArrayList<Any?>()
        val live2 = ArrayList<Any?>()
        var hasDirty = false
        var errorObj = ErrorCode.x
        var position = 0
        var leadingBlocked = false
        var useOperandStack = false
        // Every operand is updated first. Its first child, resolved when its live flag is set,
        // becomes its entry in the working stack.
        for (child2 in operands) {
            child2.applyEdit(state)
            IterationGuard.checkpoint()
            // An operand with no result counts as failed unless it is a placeholder whose
            // isPrecededBy(false) holds. Only the first failing operand's kind is kept.
            if (child2.getFirstChild() == null && (!ExpressionSimplifier2.CellRules.isPlaceholder(child2) || !(child2 as ExpressionNode2).isPrecededBy(false))) {
                if (errorObj == ErrorCode.x) {
                    errorObj = child2.getKind()
                }
                hasDirty = true
            }
            var errObj = true
            // With auto-flatten enabled and no leading block seen, the preceding operator decides
            // the live flag. After a non-BINARY_OPS operator, a matrix row that is last or follows
            // an operator of at least equal priority switches evaluation to the operand stack; any
            // other such operand is not live.
            if (AppSettings.isAutoFlattenEnabled() && !leadingBlocked) {
                if (position != 0 && !ActionType2.BINARY_OPS.members().contains(operators[position - 1])) {
                    if ((position == operands.size - 1 || operators[position - 1].priority >= operators[position].priority) && ExpressionSimplifier2.CellRules.isMatrixRow(child2)) {
                        useOperandStack = true
                    } else {
                        errObj = false
                    }
                } else {
                    // An Rb container, directly or inside a WrapperNode, blocks this handling for
                    // every later operand.
                    if (child2 is ContainerNode && child2.type == ActionType2.Rb) {
                        leadingBlocked = true
                    } else if (child2 is WrapperNode) {
                        val content = child2.getContent()
                        if (content is ContainerNode && content.type == ActionType2.Rb) {
                            leadingBlocked = true
                        }
                    }
                    errObj = false
                }
            } else {
                errObj = false
            }
            // The live flag list stays parallel to the working stack, one entry per operand.
            live2.add(errObj)
            var op1 = child2.getFirstChild()
            if (errObj && op1 != null) {
                op1 = state!!.getEvaluator()!!.resolveNode(op1, ExpressionSimplifier2.CellRules.getContext())
            }
            st2.add(op1)
            position++
        }
        IterationGuard.checkpoint()
        // If any operand failed, the chain gets no result and takes that operand's kind without
        // evaluating.
        if (hasDirty) {
            setDirty(false)
            setChildren(null)
            setKind(errorObj)
            return
        }
        // A two-operand FUNCTION_CALL whose second operand is a placeholder takes the first
        // operand's children directly and resets all flags.
        if (operands.size == 2 && ExpressionSimplifier2.CellRules.isPlaceholder(operands[1])) {
            if (operators[0] == ActionType2.FUNCTION_CALL) {
                setDirty(false)
                setChildren(operands[0].getChildren())
                setKind(ErrorCode.x)
                flags = defaultFlags(operators.size)
                return
            }
        }
        if (st2.size == 0) {
            Assert.fail("" + this + "" + st2)
        }
        // The operand stack is used only when the auto-flatten check found a qualifying matrix
        // row; otherwise the priority passes run.
        if (useOperandStack) {
            evaluateWithFlags(state!!.getEvaluator()!!, st2, live2)
        } else {
            evaluate(state!!.getEvaluator()!!, st2)
        }
        setDirty(false)
    }

    override fun copyFrom(self: TreeNode?) {
        super.copyFrom(self)
        if (self is ExpressionChain) {
            // Takes the other chain's flag list itself rather than a copy.
            flags = self.flags
        }
    }

    /** Structural equality with another chain. */
    override fun isInsertable(other: TreeNode): Boolean {
        if (other !is ExpressionChain) {
            return false
        }
        // Operands must match pairwise by isInsertable, and operators must be identical at every
        // position between them.
        val count = getChildCount()
        val q = other
        if (count != q.getChildCount()) {
            return false
        }
        var j = 0
        while (j < count) {
            if (!operandAt(j).isInsertable(q.operandAt(j))) {
                return false
            }
            if (j < count - 1 && getOperator(j) != q.getOperator(j)) {
                return false
            }
            j++
        }
        return true
    }

    override fun tryMerge(other: TreeNode, cmptype: Comparison): Boolean {
        if (other !is ExpressionChain) {
            // A non-chain can match only as a number under EXACT comparison, through
            // matchesNumber.
            if (ExpressionSimplifier2.CellRules.isNumber(other) && cmptype == Comparison.EXACT) {
                return matchesNumber(other as DecimalEntry)
            }
            return false
        }
        val count = getChildCount()
        val q = other
        if (count != q.getChildCount()) {
            return false
        }
        var lastWasSpace = false
        var i = 0
        while (i < count) {
            var a = operandAt(i)
            var b = q.operandAt(i)
            // After a BLANK/SPACE mismatch, both operands must be numbers, and this side's operand
            // is negated on a copy before comparing.
            if (lastWasSpace) {
                if (!ExpressionSimplifier2.CellRules.isNumber(a) || !ExpressionSimplifier2.CellRules.isNumber(b)) {
                    return false
                }
                a = a.copy(false) as DecimalEntry
                a.negate()
                lastWasSpace = false
            }
            if (!a.tryMerge(b, cmptype)) {
                return false
            }
            if (i < count - 1) {
                val operator = getOperator(i)
                val otherOperator = q.getOperator(i)
                if (operator != otherOperator) {
                    // The only operator difference tolerated is BLANK against SPACE, in either
                    // order.
                    if ((operator != ActionType2.BLANK || otherOperator != ActionType2.SPACE) && (operator != ActionType2.SPACE || otherOperator != ActionType2.BLANK)) {
                        return false
                    }
                    lastWasSpace = true
                }
            }
            i++
        }
        return true
    }

    fun matchesNumber(other: DecimalEntry): Boolean {
        // Matches only a symbol-free, single-operand chain whose numerator equals the number and
        // whose denominator equals one.
        if (ExpressionSimplifier2.CellRules.containsSymbol(this)) {
            return false
        }
        if (!ExpressionSimplifier2.CellRules.isOneOperand(this)) {
            return false
        }
        val a = ExpressionSimplifier2.CellRules.toNumber(this)
        val b = ExpressionSimplifier2.CellRules.getDenominator(this)
        if (!a.tryMerge(other, Comparison.EXACT)) {
            return false
        }
        if (!b.tryMerge(ExpressionSimplifier2.CellRules.getOneNumber(), Comparison.EXACT)) {
            return false
        }
        return true
    }

    /** Appends an operand at the end. */
    fun appendOperand(child: TreeNode) {
        insertOperand(operands.size, child)
    }

    /** Appends an operator at the end. */
    fun appendOperator(operator: ActionType2) {
        insertOperator(operators.size, operator)
    }

    /** Inserts an operand at index. */
    fun insertOperand(index: Int, child: TreeNode) {
        operands.add(index, child)
        child.setParent(this)
        markDirtyUp()
        clearCaches()
    }

    override fun readState(ois: ObjectInputStream, version: Version?) {
        // Reading mirrors writeState: operators first, each with a default ErrorCode.x flag, then
        // operands, then flags.
        operators.clear()
        val count1 = ois.readInt()
        for (i in 0 until count1) {
            val t = ois.readUTF()
            operators.add(i, ActionType2.valueOf(t))
            flags.add(i, ErrorCode.x)
        }

        // Existing operands are removed through removeOperand so each one is detached before new
        // ones are read.
        val count = getChildCount()
        for (i in 0 until count) {
            removeOperand(0)
        }

        // Operands are added directly, without marking dirty or clearing caches, and reparented to
        // this chain.
        val count2 = ois.readInt()
        for (i in 0 until count2) {
            val prev = TreeNode.serializer.readState(ois, version)!!
            operands.add(i, prev)
            prev.setParent(this)
        }

        // Only data whose version passes isAtLeastMajor(24) carries stored flags. Otherwise the
        // defaults added with each operator remain.
        if (version!!.isAtLeastMajor(24)) {
            flags.clear()
            val count3 = ois.readInt()
            for (i in 0 until count3) {
                flags.add(ErrorCode.valueOf(ois.readUTF()))
            }
        }

        // The superclass state is read last, matching its position in writeState.
        super.readState(ois, version)
    }

    override fun writeState(oos: ObjectOutputStream) {
        // The write order (operator names, operands, flags, then superclass state) must stay in
        // step with readState.
        val optCount = operatorCount()
        oos.writeInt(optCount)
        for (i in 0 until optCount) {
            val type = getOperator(i)
            oos.writeUTF(type.name)
        }

        val count = getChildCount()
        oos.writeInt(count)
        for (i in 0 until count) {
            TreeNode.serializer.writeState(operandAt(i), oos)
        }

        // All flags are written, so a later read restores the statuses from the last evaluation.
        val nFlags = flags.size
        oos.writeInt(nFlags)
        for (i in 0 until nFlags) {
            oos.writeUTF(getFlag(i).name)
        }

        super.writeState(oos)
    }

    /** Turns implicit operators between two atomic operands into neutral ones. */
    override fun hasActiveDescendant(): Boolean {
        // Any IMPLICIT operator between two atomic operands becomes NEUTRAL through setOperator,
        // which clears the caches. The result is true if the superclass reported a change or any
        // operator was rewritten.
        var mutated = super.hasActiveDescendant()
        val count = getChildCount() - 1
        for (arg in 0 until count) {
            if (getOperator(arg) == ActionType2.IMPLICIT) {
                val leftOperand = operandAt(arg)
                val rightOperand = operandAt(arg + 1)
                if (isAtomic(leftOperand) && isAtomic(rightOperand)) {
                    // Rewriting here marks the chain dirty, so the next applyEdit evaluates it
                    // again.
                    setOperator(arg, ActionType2.NEUTRAL)
                    mutated = true
                }
            }
        }
        return mutated
    }

    /** True if any collected error exists. */
    fun hasErrors(): Boolean {
        return errors.size > 0
    }

    /** Diagnostic string including nested operands; not a persistence format. */
    override fun toString(): String {
        var str = describe() + NodeTypeRegistry.getBinarySequenceType() + ""
        val opCount = getChildCount()
        val operatorCount = operatorCount()
        // The count covers operands or operator slots, whichever needs more, so a chain with
        // mismatched list lengths still prints every entry.
        val count = Math.max(opCount, operatorCount + 1)
        for (i in 0 until count) {
            if (i > 0) {
                str += ""
            }

            if (i < opCount) {
                str += getChildAt(i)
            } else {
                str += ""
            }

            if (i < count - 1) {
                str += ""
                if (i < operatorCount) {
                    str += getOperator(i).name
                } else {
                    str += ""
                }
            }
        }

        str += ""
        return str
    }

    /** Operand can start a new chain (last child decides). */
    override fun canStart(): Boolean {
        // Requires at least one operand; the last operand alone decides.
        return getChildAt(getChildCount() - 1).canStart()
    }

    companion object
}
