package android.core

class ArgumentMatcher {
    fun resolveMatch(builder: Builder, node: Node, previous: Node?): Node? {
        val match = findSingleArgument(builder, node) ?: return null
        if (previous == null) {
            return match
        }
        if (!previous.isEquivalent(match, Equivalence.STRICT)) {
            return null
        }
        return previous
    }

    /** Returns the only argument with exactly one variable that contains the symbol, or null if
     * there is none, more than one, or an argument has several variables. */
    fun findSingleArgument(builder: Builder, node: Node): Node? {
        val count = builder.getCount(node)
        var found: Node? = null
        for (index in 0..<count) {
            val argument = builder.resolveState(StateHolder2(node, index))
            val rules = Calculator.CellRules
            val variables = rules.findVariables(argument, true)
            if (variables.size == 0 || variables.size > 1) {
                if (variables.size > 1) {
                    return null
                }
                continue
            }
            if (!rules.containsSymbol(argument, "")) {
                continue
            }
            if (found != null) {
                return null
            }
            if (containsVariable(builder, argument)) {
                return null
            }
            found = argument
        }
        return found
    }

    /** Returns the only node collected for the symbol; throws if there is not exactly one. */
    fun requireSingleResult(builder: Builder, node: Node, target: Node): Node {
        val list = builder.collect(node, "", target)
        if (list == null || list.size != 1) {
            throw CalcException(ErrorCode.AMBIGUOUS_ARGUMENT)
        }
        return list[0] as Node
    }

    /**
     * Matches every node in order, splitting two-operand nodes into both sides, and requires all
     * matches to be equivalent.
     *
     * @return the common match, or null if any node fails to match
     */
    fun combineAll(builder: Builder, list: MutableList<Node>): Node? {
        var combined: Node? = null
        for (item in list) {
            val rules = Calculator.CellRules
            if (rules.hasArity(item, 2)) {
                val left = rules.removeLeadingOperator(item)
                if ((resolveMatch(builder, left, combined).also { combined = it }) == null) {
                    return null
                }
                val right = rules.stripTrailingOperator(item)
                if ((resolveMatch(builder, right, combined).also { combined = it }) == null) {
                    return null
                }
            } else {
                if ((resolveMatch(builder, item, combined).also { combined = it }) == null) {
                    return null
                }
            }
        }
        return combined
    }

    /** Returns true if a child at the node's first position contains the symbol in the plain check but not in the deep one. */
    fun containsVariable(builder: Builder, node: Node): Boolean {
        val position = StateHolder2(node, 0)
        val count = builder.count(position)
        for (index in 0..<count) {
            val child = builder.childAt(position, index)
            val rules = Calculator.CellRules
            if (!rules.containsSymbolDeep(child, "") && rules.containsSymbol(child, "")) {
                return true
            }
        }
        return false
    }
}
