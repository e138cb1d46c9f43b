/*
 * A detail node that, for a standard-base expression, builds one page node per variable name found
 * in it and later resolves such nodes with an Evaluator. loadNode rejects unsuitable expressions,
 * collects variable names, builds a node for each through the current session and stores the list
 * in pageList. A name whose build fails is removed, so names and pageList stay aligned by index.
 * buildChildNodes pairs names[i] with the i-th entry of pageListLoaded and so relies on that
 * alignment, and ensureCached creates the Differentiator lazily.
 */
package android.core

class ResolvedNode(fn: TreeNode, base: NumberBase) : DetailBase(fn, base)
{
    private var resolver: Differentiator? = null
    private var resolvedNode: TreeNode? = null
    private var names: MutableList<String>? = null
    private val column: Column = Column.m

    /**
     * Creates the Differentiator only on first use; later calls keep the same instance.
     */
    private fun ensureCached()
    {
        if (resolver == null)
        {
            val engine = Evaluator2.getInstance().create(ValueKind.DEFAULT, ParseMode.DEFAULT)
            resolver = Differentiator(engine)
        }
    }

    /**
     * Resolves every loaded page node, stores the whole list in resultList and returns the first;
     * an empty list throws IndexOutOfBoundsException and a null pageListLoaded throws
     * NullPointerException.
     */
    override fun createCachedNode(): TreeNode
    {
        val result = mutableListOf<TreeNode>()
        val pageList = pageListLoaded
        val csInst = Evaluator(currentSession, NumberBase.STANDARD, Alignment.DEFAULT, EvalFlags.DEFAULT, Sort.DEFAULT, Options.DEFAULT)

        for (node in pageList!!)
        {
            val resp = csInst.resolve(node)
            result.add(resp)
        }

        resultList = result

        return result[0]
    }

    override fun canEvaluate(): Boolean
    {
        return true
    }

    /**
     * The argument is ignored; the same three actions come back on every call.
     */
    override fun parseActions(s: String?): Array<ActionSpec>
    {
        return arrayOf(ActionSpec.PRIMARY, ActionSpec.SECONDARY, ActionSpec.TERTIARY)
    }

    /**
     * Rejects, in order: no node at index 0, a non-standard base, an empty expression, an operator
     * list, an expression containing a group, and a constant base node; the constant check looks
     * at baseNode, the others at resolvedNode.
     */
    override fun loadNode(): TreeNode?
    {
        resolvedNode = this.findNode(0, false, false)

        if (resolvedNode == null)
            return null

        if (base != NumberBase.STANDARD)
            return null

        val expHelper = ExpressionSimplifier2.CellRules

        if (expHelper.isEmptyExpression(resolvedNode!!))
            return null

        if (expHelper.isOperatorList(resolvedNode))
            return null

        if (expHelper.containsGroup(resolvedNode))
            return null

        if (expHelper.isConstant(baseNode))
            return null

        names = expHelper.variableNames(resolvedNode!!, false)

        var sz = names!!.size
        if (sz == 0)
            return null

        ensureCached()

        val pageList = mutableListOf<TreeNode>()
        val eng = currentSession

        // entries that fail to build are dropped from the names as well
        var i = 0
        // Example: with names a, b, c and b failing, at i=1 b is removed, sz drops to 2 and i
        // steps back to 0, so the increment lands on 1 again, which now holds c.
        while (i < sz)
        {
            val nextVar = names!![i]

            try
            {
                pageList.add(eng.buildNode(resolvedNode!!, expHelper.createSymbol(nextVar), null, resolvedNode!!))
            } catch (e: CalcException)
            {
                names!!.removeAt(i)
                sz--
                i--
            }
            i++
        }

        // If every build failed, there is nothing to page through and the node does not load.
        if (sz == 0)
            return null

        this.pageList = pageList

        return pageList[0]
    }

    /**
     * For each loaded page entry, builds an ASSIGN of the variable's symbol to the resolved
     * expression, combines it with that entry and resolves the result; a names list shorter than
     * pageListLoaded throws.
     */
    fun buildChildNodes(): MutableList<TreeNode>
    {
        val calc = Evaluator(currentSession, NumberBase.STANDARD, Alignment.DEFAULT, EvalFlags.DEFAULT, Sort.DEFAULT, Options.DEFAULT)
        val childList = mutableListOf<TreeNode>()
        val kopyPageList = pageListLoaded

        for (i in kopyPageList!!.indices)
        {
            val varName = names!![i]
            val expr = kopyPageList[i]
            val arg: TreeNode = ExpressionSimplifier2.CellRules.applyOperator(ExpressionSimplifier2.CellRules.buildOperator(ActionType2.ASSIGN, ExpressionSimplifier2.CellRules.createSymbol(varName), resolvedNode!!, ExpressionNode2()), ActionType2.COMBINE, expr)
            val item = calc.resolve(arg)
            childList.add(item)
        }

        return childList

    }

    override fun createKind(): Column = column

    /**
     * True once getResult returns a non-null node.
     */
    override fun computeFlag(): Boolean
    {
        val obj: TreeNode? = getResult()
        return obj != null
    }
}
