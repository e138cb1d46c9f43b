/*
 * Recognises a BOUNDED function node and hands its body to the ExpressionRoots machinery. Children
 * 0 and 1 must evaluate to numeric bounds, and child 2 must wrap a body. isSupportedType gates
 * both computeFlag and loadNode. loadNode then stores the body in one EvalState inside a single
 * Snapshot, placed in branches.
 */
package android.core

import java.math.BigDecimal

class BoundsRule(node: Node) : ExpressionRoots(node) {
    private val kind: ItemKind = ItemKind.c

    companion object {
        /**
         * Double.MAX_VALUE and its negation, used as the bound when a bound child passes
         * isVariableOperator or isFractionGroup.
         */
        val MAX_VALUE: BigDecimal = java.math.BigDecimal.valueOf(Double.MAX_VALUE)
        val NEG_MAX_VALUE: BigDecimal = java.math.BigDecimal.valueOf(-Double.MAX_VALUE)
    }

    // Children 0 and 1 hold the bounds, child 2 holds the body.
    private fun isSupportedType(): Boolean {
        val node = this.baseNode
        val rules = Calculator.CellRules
        if (!rules.isFunction(node)) {
            return false
        }
        val container = node as ContainerNode
        if (container.getType() != Flag.BOUNDED) {
            return false
        }
        // Only a BOUNDED node must have three children: fewer makes Checks throw instead of
        // returning false.
        Checks.check(container.getChildCount() >= 3)
        // Accepted only when neither bound child is a placeholder, the body has a first child and
        // both bounds evaluate to numbers.
        if (!rules.isPlaceholder(container.getChildAt(0))) {
            if (rules.isPlaceholder(container.getChildAt(1))) {
                return false
            }
            if (container.getChildAt(2).getFirstChild() == null) {
                return false
            }
            // Each call evaluates both bounds, so computeFlag and loadNode each pay for two
            // evaluations.
            if (this.getLowerBound() == null || this.getUpperBound() == null) {
                return false
            }
            return true
        }
        return false
    }

    fun getLowerBound(): BigDecimal? {
        val node = this.baseNode as ContainerNode
        val lowerNode = node.getChildAt(0)
        val rules = Calculator.CellRules
        if (rules.isVariableOperator(lowerNode)) {
            return MAX_VALUE
        }
        if (rules.isFractionGroup(lowerNode)) {
            return NEG_MAX_VALUE
        }
        // Evaluates on copy() with the NUMERIC locale rather than on currentSession itself.
        val builder = this.currentSession.copy()
        builder.setLocale(Locale2.NUMERIC)
        val result = rules.toNode(builder.evaluate(lowerNode, true))
        if (rules.isNumber(result)) {
            return rules.getBigDecimal(result!!)
        }
        return null
    }

    /**
     * The node's own check runs first, so super.computeFlag is reached only for supported nodes.
     */
    override fun computeFlag(): Boolean {
        if (!this.isSupportedType()) {
            return false
        }
        if (!super.computeFlag()) {
            return false
        }
        return true
    }

    override fun createKind(): ItemKind {
        return this.kind
    }

    override fun loadNode(): Node? {
        if (!this.isSupportedType()) {
            return null
        }
        val node = this.baseNode as ContainerNode
        val checks = Checks
        checks.check(node.getType() == Flag.BOUNDED)
        checks.check(node.getChildCount() >= 3)
        val body = (this.baseNode as ContainerNode).getChildAt(2).getFirstChild()
        val list = ArrayList<EvalState>()
        val state = EvalState()
        state.expression = body!!
        // isValid comes from hasRule and isComplete from convertNode, both on the body.
        state.isValid = this.hasRule(body)
        state.isComplete = this.convertNode(body)
        val solver = ExpressionSolver2(this.currentSession)
        val variables = Calculator.CellRules.findVariables(body, true)
        // Tokens are filled only when the body has exactly one variable; otherwise the state keeps
        // its default tokens.
        if (variables.size == 1) {
            state.tokens = solver.collectNumericValues(body, variables[0]).toMutableList()
        }
        list.add(state)
        val snapshot = Snapshot(null, list)
        this.branches = arrayListOf()
        val branches = this.branches!!
        branches.add(snapshot)
        // Always returns null; callers read the result from branches.
        return null
    }

    fun getUpperBound(): BigDecimal? {
        val node = this.baseNode as ContainerNode
        val upperNode = node.getChildAt(1)
        val rules = Calculator.CellRules
        if (rules.isFractionGroup(upperNode)) {
            return NEG_MAX_VALUE
        }
        if (rules.isVariableOperator(upperNode)) {
            return MAX_VALUE
        }
        val builder = this.currentSession.copy()
        builder.setLocale(Locale2.NUMERIC)
        val result = rules.toNode(builder.evaluate(upperNode, true))
        if (rules.isNumber(result)) {
            return rules.getBigDecimal(result!!)
        }
        return null
    }
}
