/*
 * Builds a node from a sequence in which an Rb-type function follows an Hb or Z operator.
 * ensureCached finds that operator. getOperand collects the operands in front of it, and
 * getOperandAfter copies the function child. loadNode resolves both through an Editor on a copy of
 * currentSession and joins them with builder.build. computeFlag holds only for an EQUAL sign and a
 * non-empty sequence that has such a factor and no symbol among the operands it covers.
 */
package android.core

class PowerSequence(
    node: Node,
    sign: BufferSign,
    unit: AngleUnit,
) : PagedNodeBuilder(node, sign, Filter.DEFAULT, false, unit) {
    private val itemKind: ItemKind = ItemKind.I

    override fun createKind(): ItemKind {
        return itemKind
    }

    override fun canEvaluate(): Boolean {
        return false
    }

    /**
     * Index 0 returns a copy of the first child. Otherwise operands 0..index are copied, with
     * placeholders swapped for a fresh CellRules placeholder, and operator i-1 is appended after
     * operand i. For example, index 2 yields three operands and two operators.
     */
    fun getOperand(index: Int): Node {
        val seq = this.baseNode as Sequence
        if (index == 0) {
            return seq.getChildAt(0).copy(false)
        }

        val result = Sequence()

        for (i in 0..index) {
            val arg = seq.operandAt(i)

            if (CellRules.isPlaceholder(arg)) {
                result.appendOperand(CellRules.getPlaceholder().copy(false))
            } else {
                result.appendOperand(arg.copy(false))
            }

            if (i > 0) {
                result.appendOperator(seq.getOperator(i - 1))
            }
        }

        return result
    }

    override fun loadNode(): Node {
        val index = ensureCached()
        val lhs = getOperand(index)
        val builder = currentSession.copy()
        val edit = Editor(builder, lhs, null)
        edit.setBuilder(builder)
        val num = CellRules.resolve(edit.current())!!
        val rhs = getOperandAfter(index)
        edit.setNode(rhs)
        val den = CellRules.resolve(edit.current())!!
        return builder.build(num, den)
    }

    override fun computeFlag(): Boolean {
        if (base != BufferSign.EQUAL) {
            return false
        }

        val node = this.baseNode
        if (node.getFirstChild() == null) {
            return false
        }
        if (!CellRules.isSequence(node)) {
            return false
        }

        val index = ensureCached()
        if (index == -1) {
            return false
        }

        val seq = node as Sequence
        // Checks operands 0 through index + 1, so the function factor is included; for index 1,
        // three operands are checked.
        return !containsSymbol(seq, index + 2)
    }

    fun containsSymbol(
        seq: Sequence,
        count: Int,
    ): Boolean {
        for (i in 0..<count) {
            val arg = seq.operandAt(i)
            if (CellRules.containsSymbol(arg)) {
                return true
            }
        }

        return false
    }

    // Index of the operator in front of the first Rb function factor, or -1
    fun ensureCached(): Int {
        // Recomputes the index on every call and stores nothing. The scan starts at operand 1
        // because operand i follows operator i-1.
        val seq = this.baseNode as Sequence
        val count = seq.getChildCount()

        for (i in 1..<count) {
            val index = i - 1
            val op = seq.getOperator(index)
            val isMul = op == Flag.Hb || op == Flag.Z
            val arg = seq.operandAt(i)

            if (isMul && CellRules.isFunction(arg)) {
                val func = arg as FXNode

                if (func.getType() == Flag.Rb) {
                    return index
                }
            }
        }

        return -1
    }

    /**
     * Ignores str and returns the same three actions every time.
     */
    override fun parseActions(str: String?): Array<ActionSpec?> {
        val p = ActionSpec.COPY
        val q = ActionSpec.EDIT
        val r = ActionSpec.SHARE
        return arrayOf<ActionSpec?>(p, q, r)
    }

    fun getOperandAfter(index: Int): Node {
        val seq = this.baseNode as Sequence
        return seq.getChildAt(index + 1).copy(false)
    }
}
