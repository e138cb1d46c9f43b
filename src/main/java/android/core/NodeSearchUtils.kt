/*
 * Finds a node under a root by running NodeFinder once per rule whose function matches the
 * requested kind, and returns the first hit. isFunctionAllowed gates the search first, so findNode
 * returns null without trying any rule when the kind and node combination is refused. The prefix,
 * flag and suffix are passed through unchanged to every finder it builds.
 */
package android.core

object NodeSearchUtils {
    fun findNodeIn(
        builder: Builder,
        rootNode: Node,
        searchRule: Rule?,
        prefix: String?,
        flag: Boolean,
        suffix: String?
    ): Node? {
        // A fresh finder is configured with prefix, flag and suffix before indexOfNode runs; an
        // index of -1 means no match and becomes null.
        val finder = NodeFinder(builder, searchRule)
        finder.setPrefix(prefix)
        finder.setFlag(flag)
        finder.setSuffix(suffix)
        val index = finder.indexOfNode(rootNode)
        if (index != -1) {
            return finder.nodeAt(index)
        }
        return null
    }

    fun findNode(
        kind: FunctionKind,
        builder: Builder,
        node: Node,
        ruleSet: RuleSet,
        prefix: String? = null,
        flag: Boolean = false,
        suffix: String? = null
    ): Node? {
        if (!isFunctionAllowed(kind, node)) return null
        // Rules are tried in the order getRules returns them, and the first non-null result wins,
        // so earlier rules take priority.
        for (rule in ruleSet.getRules()) {
            if (rule.getFunction() != kind) continue
            val found = findNodeIn(builder, node, rule, prefix, flag, suffix)
            if (found != null) return found
        }
        return null
    }

    /**
     * The eight ANY_NODE kinds are allowed for every node, even ratio or symbol nodes. Otherwise
     * ratio and symbol nodes are refused, the FUNCTION_OR_SEQUENCE kinds need a function or
     * sequence node, and every other kind needs a sequence with more than one child.
     */
    fun isFunctionAllowed(kind: FunctionKind?, node: Node?): Boolean {
        if (kind == FunctionKind.ANY_NODE_1 || kind == FunctionKind.ANY_NODE_2 || kind == FunctionKind.ANY_NODE_3 || kind == FunctionKind.ANY_NODE_4 || kind == FunctionKind.ANY_NODE_5 || kind == FunctionKind.ANY_NODE_6 || kind == FunctionKind.ANY_NODE_7 || kind == FunctionKind.ANY_NODE_8) {
            return true
        } else if (CellRules.isRatio(node) || CellRules.isSymbol(node)) {
            return false
        } else if (kind == FunctionKind.FUNCTION_OR_SEQUENCE_1 || kind == FunctionKind.FUNCTION_OR_SEQUENCE_2 || kind == FunctionKind.FUNCTION_OR_SEQUENCE_3) {
            return CellRules.isFunction(node) || CellRules.isSequence(node)
        } else if (CellRules.isSequence(node) && node!!.getChildCount() > 1) {
            return true
        }
        return false
    }
}
