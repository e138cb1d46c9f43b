/*
 * A paged node builder that, for one operation kind, checks that the base node is a function with
 * a single valid operand and passes that operand to the NumericEngine method chosen by the kind.
 * loadNode returns null at the first failed check, otherwise evaluates on the current session and
 * wraps the engine's node with createResult. computeFlag then reports whether a result exists.
 */
package android.core

class KindNode(private val kind: OperationKind, fn: TreeNode, base: NumberBase, options: Options) : PagedNodeBuilder(fn, base, EvalFlags.DEFAULT, false, options)
{
    private val column: Column = Column.F

    /**
     * Concatenates the name of createKind()'s column with the operation kind's name, with nothing
     * between them.
     */
    override fun getTypeName(): String{ return createKind().name + "" + kind.name}

    override fun canEvaluate(): Boolean{return true }

    override fun loadNode(): TreeNode?
    {
        // Guards in order: exactly one child, a function node, a type listed in
        // ActionType2.getValues(), exactly one item in the first child's children, and a valid
        // operand; any failure returns null before evaluation.
        if (baseNode.getChildCount() != 1) return null
        val expHelper = ExpressionSimplifier2.CellRules
        if (!expHelper.isFunction(baseNode)) return null
        val cusp = (baseNode as ContainerNode).getType()
        if (!ActionType2.getValues().contains(cusp)) return null
        val children = (baseNode as ContainerNode).getChildAt2(0).getChildren()
        val poList = expHelper.listSize(children)
        if (poList != 1) return null
        val xValue = expHelper.getFirstItem(children)
        if (!expHelper.isValidOperand(xValue)) return null
        // Reached only after every guard has passed, just before the engine is created.
        initPrintLayout()
        try
        {
            val engine = NumericEngine(currentSession)
            val eqn = xValue as Grid
            val term = baseNode.getFirstChild()!!
            // Kinds other than the six listed give a null node, which is still passed to
            // createResult.
            val newNode: TreeNode? = when (kind)
            {
                OperationKind.DIVIDE -> engine.rSquared(eqn, term)
                OperationKind.SOLVE -> engine.residualSumOfSquares(eqn, term)
                OperationKind.DERIVATIVE -> engine.aic(baseNode as ContainerNode, eqn, term)
                OperationKind.WEIGHTED_TERM -> engine.bic(baseNode as ContainerNode, eqn, term)
                OperationKind.CROSS_PRODUCT -> engine.pairCorrelation(eqn)
                OperationKind.INTERPOLATE -> engine.adjustedRSquared(baseNode as ContainerNode, eqn, term)
                else -> null
            }
            return createResult(newNode)
        } catch (e: CalcException)
        {
            return null
        }

    }

    override fun createKind(): Column = column

    fun getOperationKind(): OperationKind
    {
        return kind
    }

    /**
     * True once getResult returns a non-null node.
     */
    override fun computeFlag(): Boolean
    {
        val obj: TreeNode? = getResult()
        return obj != null
    }


}
