/*
 * Inspects expression node trees and operator sequences for empty symbol labels, redundant range
 * nodes and the points where a sequence splits at break operators. computeBreakIndices writes
 * per-segment positions into the sequence's own lists. findNextStart and findNextBreak locate
 * segment edges around children that need a break. The tree checks are recursive depth-first walks
 * that stop at the first hit, and evaluator access goes through the lazily created Evaluator2
 * instance.
 */
package android.core

import java.math.BigDecimal

class TokenScanner {

    val zero: BigDecimal
        get() = Evaluator2.zeroValue()

    /**
     * True when this node or any descendant is a symbol with an empty label.
     */
    fun hasEmptyLeaf(node: Node?): Boolean {
        if (isEmptyString(node)) {
            return true
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (hasEmptyLeaf(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    val emptyNode: Node
        get() = Evaluator2.emptyNode()

    fun isRedundant(node: Node?): Boolean {
        return isRedundantNode(node)
    }

    /**
     * Finds the first child at or after start that needsBreakBefore (-1 if none), then walks back
     * to the nearest preceding break operator. Example: start 2 with a hit at child 5 gives 5, 4
     * or 3 when operator 4, 3 or 2 is the nearest break, and 0 when none is. A hit at start itself
     * also gives 0.
     */
    fun findNextStart(sequence: Sequence, start: Int): Int {
        val count = sequence.childCount
        var index = start
        while (true) {
            if (index >= count) {
                index = -1
                break
            }
            if (needsBreakBefore(sequence.getChildAt(index))) {
                break
            }
            index++
        }
        if (index == -1) {
            return -1
        }
        val first = start + 1
        if (first > index) {
            return 0
        }
        // Walk back to the nearest break operator before the found child
        while (true) {
            val operator = sequence.getOperator(index - 1)
            if (Calculator.CellRules.isBreakOperator(operator)) {
                return index
            }
            if (index == first) {
                return 0
            }
            index--
        }
    }

    /**
     * Creates the shared Evaluator2 on first access and returns that same object afterwards.
     */
    val instance: Evaluator2
        get() {
            if (Evaluator2.instance == null) {
                Evaluator2.instance = Evaluator2()
            }
            val evaluator = Evaluator2.instance
            return evaluator!!
        }

    fun createContext(math: HighPrecisionMath?): Evaluator2 {
        // A null math falls back to the helper's HighPrecisionMath.
        val resolved = math ?: HighPrecisionMath.helper.getInstance()
        return Evaluator2(resolved)
    }

    val nullNode: Node
        get() = Evaluator2.nullNode()

    /**
     * Acts only when named. Child 1 must be a symbol or a placeholder, otherwise CalcException
     * INVALID_OPERAND is thrown. A placeholder sets an empty name and a symbol sets its label.
     */
    fun setNameFromNode(evaluator: Evaluator2, node: Node, named: Boolean) {
        if (named) {
            val operand = node.getChildAt(1)
            val rules = Calculator.CellRules
            if (!rules.isSymbol(operand) && !rules.isPlaceholder(operand)) {
                throw CalcException(ErrorCode.INVALID_OPERAND)
            }
            val name: String
            if (rules.isPlaceholder(operand)) {
                name = ""
            } else {
                name = (operand as ContainerNode).label!!
            }
            evaluator.setName(name)
            evaluator.setNamed(true)
        }
    }

    /**
     * Splits the sequence into segments ended by break operators. Each segment's first child index
     * is appended to notes, and the index of its first function child, or -1, is appended to
     * errors, so both lists gain one entry per segment; existing entries are not cleared. Example:
     * three children where only operator 1 breaks and only child 1 is a function give notes [0, 2]
     * and errors [1, -1].
     */
    fun computeBreakIndices(sequence: Sequence) {
        val notFound = -1
        val noFunction = -1
        synchronized(sequence) {
            if (sequence.hasErrors()) {
                return
            }
            val starts = sequence.notes
            val functions = sequence.errors
            val operatorCount = sequence.operatorCount()
            // With no operators the whole sequence is one segment, and child 0 must exist.
            if (operatorCount == 0) {
                starts.add(0)
                functions.add(if (Calculator.CellRules.isFunction(sequence.getChildAt(0))) {
                    0
                } else {
                    notFound
                })
                return
            }
            // A leading placeholder operand makes scanning start at child 1.
            var index = if (hasUnaryPrefix(sequence)) 1 else 0
            starts.add(index)
            var found = 0
            while (index < operatorCount) {
                val operator = sequence.getOperator(index)
                // Child index belongs to the segment closed by operator index, so it is tested
                // before the break check. found keeps a second function in the same segment from
                // adding another entry.
                if (found == 0 && Calculator.CellRules.isFunction(sequence.getChildAt(index))) {
                    functions.add(index)
                    found = 1
                }
                if (Calculator.CellRules.isBreakOperator(operator)) {
                    if (found == 0) {
                        functions.add(noFunction)
                    } else {
                        found = 0
                    }
                    starts.add(index + 1)
                }
                index++
            }
            // The last child follows the last operator and is tested here only if its segment has
            // no function yet.
            if (found == 0) {
                if (Calculator.CellRules.isFunction(sequence.getChildAt(operatorCount))) {
                    functions.add(operatorCount)
                } else {
                    functions.add(noFunction)
                }
            }
        }
    }

    fun hasEmptyLeafNode(node: Node): Boolean {
        if (isEmptyString(node)) {
            return true
        }
        val count = node.childCount
        for (index in 0 until count) {
            if (hasEmptyLeafNode(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    fun hasUnaryPrefix(sequence: Sequence): Boolean {
        return sequence.childCount > 0 && Calculator.CellRules.isPlaceholder(sequence.operandAt(0))
    }

    fun containsEmptyInList(list: List<Node>): Boolean {
        for (node in list) {
            if (hasEmptyLeafNode(node)) {
                return true
            }
        }
        return false
    }

    /**
     * Looks only at direct children, and only of sequences.
     */
    fun hasEmptyChild(node: Node): Boolean {
        if (!Calculator.CellRules.isSequence(node)) {
            return false
        }
        val count = node.childCount
        for (index in 0 until count) {
            if (isEmptyString(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    /**
     * Records the last child from start onward that needsBreakBefore, stopping early at a prefix
     * operator that isn't after the final child. It then returns one past the first break operator
     * at or after that child, or the child count if there is none. A start of -1 passes through.
     */
    fun findNextBreak(sequence: Sequence, start: Int): Int {
        if (start == -1) {
            return -1
        }
        val count = sequence.childCount
        var last = start
        var index = start
        while (index < count) {
            if (needsBreakBefore(sequence.getChildAt(index))) {
                last = index
            }
            if (index < count - 1 && ActionType2.PREFIX_OPS.members().contains(sequence.getOperator(index))) {
                break
            }
            index++
        }
        val end = count - 1
        for (position in last until end) {
            val operator = sequence.getOperator(position)
            if (Calculator.CellRules.isBreakOperator(operator)) {
                last = position + 1
                return last
            }
        }
        return count
    }

    /**
     * A range whose two ends are both placeholders is redundant, and its subtree is not searched
     * further. An excluded-op subtree is never redundant. Any other node is redundant if a
     * descendant is.
     */
    fun isRedundantNode(node: Node?): Boolean {
        if (node is ContainerNode) {
            val type = node.nodeType
            if (type == ActionType2.RANGE_OP) {
                val left = node.getChildAt(0)
                val right = node.getChildAt(1)
                val rules = Calculator.CellRules
                return rules.isPlaceholder(left) && rules.isPlaceholder(right)
            }
            if (type == ActionType2.EXCLUDED_OP) {
                return false
            }
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (isRedundantNode(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    fun isEmptyString(node: Node?): Boolean {
        if (Calculator.CellRules.isSymbol(node)) {
            val container = node as ContainerNode?
            if (container!!.label == "") {
                return true
            }
        }
        return false
    }

    /**
     * An empty-label symbol needs a break. A sequence the evaluator counts more than once does
     * not, and neither does a marker. Otherwise the answer comes from the children.
     */
    fun needsBreakBefore(node: Node?): Boolean {
        val rules = Calculator.CellRules
        if (rules.isSymbol(node)) {
            if ((node as ContainerNode).label == "") {
                return true
            }
        }
        if (rules.isSequence(node)) {
            val evaluator = instance
            if (evaluator.countOccurrences(node!!) > 1) {
                return false
            }
        }
        if (rules.isMarker(node)) {
            return false
        }
        val count = node!!.childCount
        for (index in 0 until count) {
            if (needsBreakBefore(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    companion object {
        private val shared = TokenScanner()

        /** A shared scanner (it keeps no state). */
        fun getInstance(): TokenScanner = shared

        fun computeBreaks(scanner: TokenScanner, sequence: Sequence) {
            scanner.computeBreakIndices(sequence)
        }

        fun startsWithUnary(scanner: TokenScanner, sequence: Sequence): Boolean {
            return scanner.hasUnaryPrefix(sequence)
        }
    }
}
