/*
 * Solves a decimal expression for each of its variable names and can rebuild a checkable equation
 * for each solution. loadNode rejects plain numbers, operator lists, groups and constants, then
 * asks a lazily built exact solver for one solution per name, keeping only the names it can solve.
 * It leaves state behind for later calls: pending holds the expression and candidates holds the
 * surviving names, in the same order as the solutions. evaluateAll must run after loadNode,
 * because it reads both fields, and createCachedNode evaluates every loaded page in the decimal
 * base.
 */
package android.core

class BatchEvaluator(node: TreeNode, base: NumberBase) : DetailBase(node, base) {
    private var dataCache: ArithmeticSolver? = null
    private var candidates: MutableList<String>? = null
    private var pending: TreeNode? = null
    private val category: ItemKind = ItemKind.U

    /**
     * The solver is built on first use and reused by later loadNode calls, with exact values and
     * plain output.
     */
    private fun ensureCached() {
        if (dataCache == null) {
            val config = Evaluator2.shared().withModes(ValueKind.EXACT, OutputStyle.PLAIN)
            dataCache = ArithmeticSolver(config)
        }
    }

    override fun createCachedNode(): TreeNode {
        val list = ArrayList<TreeNode>()
        val pages = this.pageListLoaded!!
        val evaluator = Evaluator(
            currentSession,
            NumberBase.DECIMAL,
            Alignment.DEFAULT,
            EvalFlags.NORMAL,
            Sort.NONE,
            Options.NONE
        )
        for (item in pages) {
            list.add(evaluator.evaluate(item))
        }
        this.resultList = list
        // The first evaluated page is returned and the full list is kept in resultList; an empty
        // page list makes this call throw.
        return list.get(0)
    }

    override fun createKind(): ItemKind {
        return this.category
    }

    override fun canEvaluate(): kotlin.Boolean {
        return true
    }

    override fun parseActions(s: String?): Array<ActionSpec> {
        return arrayOf(ActionSpec.COPY, ActionSpec.INSERT, ActionSpec.SHARE)
    }

    override fun loadNode(): TreeNode? {
        pending = findNode(0, false, false)
        if (pending == null) {
            return null
        }
        // Any base other than decimal is turned away before the expression is inspected.
        if (base != NumberBase.DECIMAL) {
            return null
        }
        val calculator = Calculator.CellRules
        val current = pending!!
        if (calculator.isNumeric(current)) {
            return null
        }
        if (calculator.isOperatorList(pending)) {
            return null
        }
        if (calculator.containsGroup(pending)) {
            return null
        }
        if (calculator.isConstant(this.baseNode)) {
            return null
        }
        val list: MutableList<String>? = calculator.variableNames(pending, false)
        candidates = list
        val size0 = list!!.size
        if (size0 == 0) {
            return null
        }
        ensureCached()
        val results: MutableList<TreeNode> = ArrayList<TreeNode>()
        var size: kotlin.Int = size0
        var i = 0
        // When a name cannot be solved for, it is removed and both size and i step back, so the
        // name that shifted into slot i is tried next. Example: names [x, y, z] with y failing
        // gives [x, z], size 2 and i back to 1, so z is tried at index 1. results and candidates
        // stay aligned by index.
        while (i < size) {
            val names = candidates!!
            val s = names.get(i)
            try {
                val solver = this.dataCache!!
                val expression = pending!!
                results.add(solver.solveFor(expression, s))
            } catch (e: CalcException) {
                // Drop variables that cannot be solved for.
                val names2 = candidates!!
                names2.removeAt(i)
                size--
                i--
            }
            i++
        }
        // Every name failed, so there is no solution to show.
        if (size == 0) {
            return null
        }
        this.pageList = results
        return results.get(0)
    }

    /**
     * The flag is set only when there is a result.
     */
    override fun computeFlag(): kotlin.Boolean {
        return getResult() != null
    }

    fun evaluateAll(): MutableList<TreeNode> {
        val evaluator = Evaluator(
            currentSession,
            NumberBase.DECIMAL,
            Alignment.DEFAULT,
            EvalFlags.NORMAL,
            Sort.NONE,
            Options.NONE
        )
        val list: MutableList<TreeNode> = ArrayList<TreeNode>()
        val pages = this.pageListLoaded!!
        val size: kotlin.Int = pages.size
        // The loop count comes from the loaded pages, so candidates must hold at least that many
        // names, and the i-th name is paired with the i-th page.
        for (i in 0 until size) {
            val names = candidates!!
            val s = names.get(i)
            val result = pages.get(i)
            val calculator = Calculator.CellRules
            val solve = ActionType2.SOLVE
            val firstSlot = ExpressionNode2()
            val secondSlot = ExpressionNode2()
            val expression = pending!!
            // Builds the node solve(expression, name) = page result and evaluates it.
            val row = evaluator.evaluate(
                calculator.binaryNode(
                    calculator.functionNode(solve, firstSlot, secondSlot, expression, calculator.variableNode(s)),
                    ActionType2.EQUALS,
                    result
                )
            )
            list.add(row)
        }
        return list
    }
}
