/*
 * Solves the base expression for its single variable. loadNode transforms the expression in fold
 * mode, evaluates it with simplification for that variable and turns the outcome back into a node.
 * createCachedNode passes the stored result through a Resolver. A CalcException in either step
 * gives null instead of propagating.
 */
package android.core

class NodeEvaluator(expression: Node, nBase: BufferSign) :
    BaseItem(expression, nBase) {

    override fun createKind(): ItemKind = ItemKind.S

    override fun createCachedNode(): Node? {
        try {
            val r = result!!
            // The Resolver takes the current session, this item's base, the shared Policy and
            // Filter, the default sort and the current model state's level.
            val rs = Resolver(currentSession, base, Policy.instance, Filter.instance, Sort.DEFAULT, SessionController.current()!!.getModelState()!!.level)
            return rs.resolve(r)
        }catch (e: CalcException) {
            return null
        }
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun parseActions(text: String?): Array<Type>? {
        return arrayOf(Type.DEFAULT, Type.ALTERNATE)
    }

    override fun loadNode(): Node? {
        // An expression with zero or several variables, or one that CellRules.isExcluded rejects,
        // yields no node.
        val vars = CellRules.findVariables(baseNode, false)
        if (vars.size != 1) {
            return null
        } else if (CellRules.isExcluded(baseNode, true)) {
            return null
        }

        try {
            val rs = TitleStrings(currentSession)
            rs.setFoldMode(true)
            val se = rs.transformExpression(baseNode) ?: return null
            val s = ExpressionSolver2(currentSession)
            s.setSimplify(true)
            val eval = s.evaluate(se, vars[0]) ?: return null
            val cs = Finder(currentSession)
            return cs.toNode(eval, vars[0])
        } catch (e: CalcException) {
            return null
        }
    }

    override fun computeFlag(): Boolean {
        return result != null
    }
}
