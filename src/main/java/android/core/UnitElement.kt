/*
 * Builds pages for angle units. Each page is evaluated by a fresh Evaluator that uses the
 * builder's options and default values for everything else. Committing stores those options as the
 * session's angle unit. computeFlag holds only when the base is DEFAULT and the tree contains a
 * unit container or unit operator. The first child must also be neither symbolic nor the number
 * one, and a result must exist.
 */
package android.core

class UnitElement(
    node: TreeNode,
    signBase: NumberBase,
    unitMode: Options
) : PagedNodeBuilder(
    node,
    signBase,
    EvalFlags.STANDARD,
    false,
    unitMode
) {

    private val kind = Column.h

    init {
        alignment = Alignment.DEFAULT
    }

    override fun createKind(): Column = kind

    override fun buildPage(node: TreeNode, base: EvalFlags, index: Int): TreeNode {
        val session = currentSession
        val evaluator = Evaluator(
            session,
            NumberBase.DEFAULT,
            Alignment.DEFAULT,
            EvalFlags.STANDARD,
            Format.DEFAULT,
            options
        )
        // Extras are applied only when createExtras returns some.
        if (createExtras() != null) {
            evaluator.applyExtras(createExtras())
        }
        return evaluator.evaluate(node)
    }

    override fun getTypeName(): String {
        return createKind().name + "" + options.name
    }

    override fun canEvaluate(): Boolean = true

    override fun performSimpleAction(actionSpec: ActionSpec, arg: String?): Boolean {
        // The super call runs first, and on COMMIT the angle unit is set whatever that call
        // returned.
        val handled = super.performSimpleAction(actionSpec, arg)
        if (actionSpec == ActionSpec.COMMIT) {
            SessionController.getInstance()!!.setAngleUnit(options)
        }
        return handled
    }

    /**
     * Depth-first search that returns true as soon as any node is a UNIT container or a chain
     * holding a UNIT_OPERATOR. A chain without such an operator still has its children searched.
     */
    private fun isValidTree(node: TreeNode): Boolean {
        when (node) {
            is ContainerNode -> {
                if (node.getType() == ActionType2.UNIT) {
                    return true
                }
            }
            is ExpressionChain -> {
                repeat(node.operatorCount()) { index ->
                    if (node.getOperator(index) == ActionType2.UNIT_OPERATOR) {
                        return true
                    }
                }
            }
        }
        repeat(node.getChildCount()) { index ->
            if (isValidTree(node.getChildAt(index))) {
                return true
            }
        }
        return false
    }

    override fun computeFlag(): Boolean {
        val cursorNode = baseNode
        // A base node with no first child gives false before any other test.
        val firstChild = cursorNode.getFirstChild() ?: return false
        if (base != NumberBase.DEFAULT) {
            return false
        }
        if (!isValidTree(baseNode)) {
            return false
        }
        val rules = ExpressionSimplifier2.CellRules
        if (rules.containsSymbol(firstChild)) {
            return false
        }
        if (rules.isNumberOne(firstChild)) {
            return false
        }
        return getResult() != null
    }
}
