/*
 * Runs one matrix operation, chosen by actionType, on the node's single matrix argument:
 * determinant, Gauss-Jordan inverse, rank, trace, reduced basis, eigenvalues or diagonalization.
 * loadNode computes the exact result. For the E and e actions it also keeps the list in
 * pendingList, and for HiPER it keeps the three diagonalization matrices in fields.
 * createCachedNode then evaluates these numerically, so for HiPER it needs loadNode to have run
 * first.
 */
package android.core

class DerivativeExpression(
    val actionType: ActionType, node: TreeNode, nBase: NumberBase
) : DetailBase(node, nBase) {
    /**
     * Filled only by loadNode's HiPER branch with P, D and P inverse. createCachedNode then
     * replaces each one with an equation that names it.
     */
    private var derivativeP: TreeNode? = null
    private var derivativeD: TreeNode? = null
    private var derivativeY: TreeNode? = null

    fun getDerivativeP(): TreeNode? {
        return derivativeP
    }

    fun getDerivativeD(): TreeNode? {
        return derivativeD
    }

    fun getDerivativeY(): TreeNode? {
        return derivativeY
    }

    /**
     * Recomputed on every access. When it is null, loadNode returns null.
     */
    val operandD: TreeNode?
        get() = findNode(0, true, false)

    override fun createKind(): ItemKind {
        return ItemKind.y
    }

    /**
     * Builds a new MatrixOps on each access. It throws if there is no operand, because of the !!.
     */
    val isDerivativeDConstant: Boolean
        get() {
            val rewriter = MatrixOps(this.currentSession)
            return rewriter.isSingular(this.operandD!!)
        }

    /**
     * For example, kind y and action HiPER give "y.HiPER".
     */
    override fun getTypeName(): String = createKind().name + "." + actionType.name

    // Evaluates the loaded results numerically; the decomposition is shown as P, D and P^-1
    override fun createCachedNode(): TreeNode? {
        try {
            val evaluator = Evaluator(
                this.currentSession, this.base, Policy.NUMERIC, EvalFlags.DECIMAL, Sort.FULL,
                this.currentSession.getAngleUnit()
            )
            // The !! calls throw if loadNode has not stored the matrices. The equation for P
            // becomes the main cached node, and D and P^-1 stay reachable through their getters.
            if (actionType == ActionType.HiPER) {
                val parser = NodeParser()
                val rules = ExpressionSimplifier2.CellRules
                derivativeP = rules.equation(parser.parse("Variable(P)"), evaluator.evaluate(derivativeP!!))
                derivativeD = rules.equation(parser.parse("Variable(D)"), evaluator.evaluate(derivativeD!!))
                derivativeY = rules.equation(
                    parser.parse("Function(POWY;Variable(P);Number(\u22121))"),
                    evaluator.evaluate(derivativeY!!)
                )
                return derivativeP
            }
            // Set by the E and e actions. Each item is evaluated on its own, and the evaluated
            // copies go into resultList.
            val list = this.pendingList
            if (list != null) {
                val evaluated = ArrayList<TreeNode>()
                for (item in list) {
                    evaluated.add(evaluator.evaluate(item))
                }
                this.resultList = evaluated
                return ExpressionSimplifier2.CellRules.listNode(evaluated)!!
            }
            // Every other action evaluates its single exact result.
            return evaluator.evaluate(this.getResult()!!)
        } catch (_: CalcException) {
            return null
        }
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    /**
     * HiPER offers only the default view. The other actions also offer exact and approximate
     * forms.
     */
    override fun getActiveActions(scopeValue: String?): Array<Type> {
        return if (actionType == ActionType.HiPER) {
            arrayOf(Type.DEFAULT)
        } else {
            arrayOf(Type.EXACT, Type.APPROXIMATE, Type.DEFAULT)
        }
    }

    override fun loadNode(): TreeNode? {
        try {
            // Only a call with exactly one argument is handled, and a function of the EXCLUDED
            // type is rejected.
            if (DetailBase.countArguments(this.baseNode) != 1) return null
            if (ExpressionSimplifier2.CellRules.isFunction(this.baseNode) && (this.baseNode as FunctionNode).getType() == Flag.EXCLUDED) return null

            val operandD = this.operandD ?: return null
            if (!ExpressionSimplifier2.CellRules.isMatrix(operandD)) return null

            val derivator = MatrixOps(this.currentSession)
            when (actionType) {
                ActionType.l -> return derivator.determinant(operandD)
                // The cast assumes that an operand which passes isMatrix is a Grid.
                ActionType.L -> return derivator.invertGaussJordan(operandD as Grid)
                ActionType.K -> return derivator.rank(operandD)
                ActionType.M -> return derivator.trace(operandD)
                ActionType.E -> {
                    // The list is kept so createCachedNode can evaluate each entry. The returned
                    // node wraps the same list.
                    val derivatives = derivator.reduceBasis(operandD, true, true)
                    this.pendingList = derivatives
                    return ExpressionSimplifier2.CellRules.listNode(derivatives)!!
                }

                ActionType.e -> {
                    val extremes = derivator.eigenvalues(operandD)
                    this.pendingList = extremes
                    return ExpressionSimplifier2.CellRules.listNode(extremes)!!
                }

                ActionType.HiPER -> {
                    // The three parts are stored for createCachedNode, and P is returned as the
                    // visible result.
                    val results = derivator.diagonalize(operandD)
                    derivativeP = results.p
                    derivativeD = results.d
                    derivativeY = results.pInverse
                    return derivativeP
                }

                else -> {}
            }
        } catch (_: CalcException) {
            // Ignore
        }
        return null
    }

    override fun getNodeAt(element: String?): TreeNode? {
        if (actionType == ActionType.E || actionType == ActionType.e) {
            val items = this.getResultItems()
                ?: return null
            // The element must be a decimal index string. A null or non-numeric element throws,
            // and so does an index outside the list.
            val index = element!!.toInt()
            return ExpressionSimplifier2.CellRules.prepareResult(items[index])
        }
        return super.getNodeAt(element)
    }

    override fun computeFlag(): Boolean {
        // True once a result exists.
        return result != null
    }

    companion object
}
