package android.core

class KindNode(private val kind: OperationKind, fn: TreeNode, base: NumberBase, options: Options) : PagedNodeBuilder(fn, base, EvalFlags.DEFAULT, false, options)
{
    private val column: Column = Column.FUNCTION

    override fun getTypeName(): String{ return createKind().name + "" + kind.name}

    override fun canEvaluate(): Boolean{return true }

    override fun loadNode(): TreeNode?
    {
        if (getBaseNode().getChildrenSize() != 1) return null
        val expHelper = ExpressionSimplifier2.CellRules
        if (!expHelper.isFunction(getBaseNode())) return null
        val cusp = (getBaseNode() as ContainerNode).getType()
        if (!ActionType2.getValues().contains(cusp)) return null
        val children = (getBaseNode() as ContainerNode).getChildAt2(0).getChildren()
        val poList = expHelper.listSize(children)
        if (poList != 1) return null
        val xValue = expHelper.getFirstItem(children)
        if (!expHelper.isValidOperand(xValue)) return null
        initPrintLayout()
        try
        {
            val engine = NumericEngine(currentSession)
            val eqn = xValue as Grid
            val term = getBaseNode().getFirstChild()!!
            val newNode: TreeNode? = when (kind)
            {
                OperationKind.DIVIDE -> engine.divide(eqn, term)
                OperationKind.SOLVE -> engine.solve(eqn, term)
                OperationKind.DERIVATIVE -> engine.derivative(getBaseNode() as ContainerNode, eqn, term)
                OperationKind.WEIGHTED_TERM -> engine.weightedTerm(getBaseNode() as ContainerNode, eqn, term)
                OperationKind.CROSS_PRODUCT -> engine.crossProduct(eqn)
                OperationKind.INTERPOLATE -> engine.interpolate(getBaseNode() as ContainerNode, eqn, term)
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

    override fun computeFlag(): Boolean
    {
        val obj: TreeNode? = getResult()
        return obj != null
    }


}
