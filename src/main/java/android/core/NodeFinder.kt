package android.core

/**
 * Applies one solver [Rule] to a node tree: finds the first node (in pre-order) that the rule's
 * pattern matches and whose condition holds, and builds the replacement the condition's rank picks.
 *
 * In a pattern a symbol whose name starts with `_` matches any node and binds it under its name;
 * every other pattern node must match a node of the same class, type and operators.
 */
class NodeFinder(private val builder: Builder, private val rule: Rule?) {
    private var prefix: String? = null
    private var flag = false
    private var suffix: String? = null
    private val found: MutableList<Node> = ArrayList()
    private var result: Node? = null
    private var resultIndex = -1

    fun setPrefix(prefix: String?) {
        this.prefix = prefix
    }

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    fun setSuffix(suffix: String?) {
        this.suffix = suffix
    }

    /** The pre-order index of the first node of [root] the rule applies to, or -1. */
    fun indexOfNode(root: Node): Int {
        found.clear()
        result = null
        resultIndex = -1
        collect(root)
        for (index in found.indices) {
            val replacement = apply(found[index])
            if (replacement != null) {
                result = replacement
                resultIndex = index
                return index
            }
        }
        return -1
    }

    /** The replacement built for the node at [index] by [indexOfNode]. */
    fun nodeAt(index: Int): Node? {
        return if (index == resultIndex) result else null
    }

    private fun collect(node: Node) {
        found.add(node)
        for (i in 0 until node.getChildCount()) {
            collect(node.getChildAt(i))
        }
    }

    // The replacement for [node], or null when the pattern or the condition fails.
    private fun apply(node: Node): Node? {
        val rule = rule ?: return null
        val bindings = OptionList(ArrayList())
        if (!matches(rule.getNode(), node, bindings)) {
            return null
        }
        val context = MatchFunctionContext(builder, bindings, prefix ?: suffix)
        val rank = rule.getComparator()?.compare(node, context) ?: 0
        if (rank < 0) {
            return null
        }
        val args = rule.getArgs()
        if (rank >= args.size) {
            return null
        }
        val picked = args[rank] as PatternResult
        val error = picked.errorCode
        if (error != null) {
            throw CalcException(error)
        }
        val expression = picked.expression ?: return null
        // named operands of the replacement read the matched values from the engine
        builder.rule = context.matchedValues
        return substitute(expression.copy(true), context.matchedValues)
    }

    private fun matches(pattern: Node, node: Node, bindings: OptionList): Boolean {
        val name = wildcardName(pattern)
        if (name != null) {
            val bound = bindings.findByName(name)
            if (bound != null) {
                return bound.value.isEquivalent(node, Comparison.EXACT)
            }
            bindings.add(LabeledValue(name, node))
            return true
        }
        if (pattern.javaClass != node.javaClass) {
            return false
        }
        if (pattern is ContainerNode && (node as ContainerNode).getType() != pattern.getType()) {
            return false
        }
        if (pattern is ExpressionChain) {
            val chain = node as ExpressionChain
            if (chain.operatorCount() != pattern.operatorCount()) return false
            for (i in 0 until pattern.operatorCount()) {
                if (chain.getOperator(i) != pattern.getOperator(i)) return false
            }
        }
        val count = pattern.getChildCount()
        if (count != node.getChildCount()) {
            return false
        }
        if (count == 0) {
            return pattern.isEquivalent(node, Comparison.EXACT)
        }
        for (i in 0 until count) {
            if (!matches(pattern.getChildAt(i), node.getChildAt(i), bindings)) {
                return false
            }
        }
        return true
    }

    // Replaces the wildcards of [template] by the nodes bound to them.
    private fun substitute(template: Node, bindings: OptionList): Node {
        val name = wildcardName(template)
        if (name != null) {
            return bindings.findByName(name)?.value?.copy(true) ?: template
        }
        for (i in 0 until template.getChildCount()) {
            template.setChildAt(i, substitute(template.getChildAt(i), bindings))
        }
        return template
    }

    private fun wildcardName(node: Node): String? {
        if (!CellRules.isSymbol(node)) {
            return null
        }
        val name = CellRules.getSymbolName(node)
        return if (name.startsWith("_")) name else null
    }
}
