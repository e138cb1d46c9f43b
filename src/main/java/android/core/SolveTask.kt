package android.core

/**
 * Item representing a solve task.
 */
class SolveTask(
    node: Node,
    val mode: SimplifyMode,
    base: BufferSign
) : BaseItem(node, base) {
    private var solver: ArithmeticSolver? = null
    var error: ErrorCode? = null
        private set
    override fun createKind(): ItemKind = ItemKind.J

    override fun loadNode(): Node? {
        if (!CellRules.isCommand(baseNode, Flag.XB)) return null // abort if not a Eq command
        if (base !== BufferSign.DEFAULT) return null // only the default buffer sign is supported

        // Abort if the Eq command does not contain all required children
        val lhs = baseNode.getChildAt(0).getChild(0) ?: return null
        val op = baseNode.getChildAt(1).getChild(0) ?: return null
        val rhs = baseNode.getChildAt(2).getChild(0) ?: return null

        // Abort if the solve mode is the same as the input Eq operator
        val eqOperator = baseNode.getChildAt(1)
        if (ArithmeticSolver.getEqOperator(eqOperator) == mode) return null

        // Don't support algebraic solving with expressions in fraction condition
        if (CellRules.isVariableOperator(op) || CellRules.isFractionGroup(op)) {
            if (mode === SimplifyMode.LESS_THAN || mode === SimplifyMode.GREATER_THAN) {
                return null // variable operators not supported
            }
        }

        // Create solver, will be cached
        ensureCached()

        // Solve the Eq return the result (null if error)
        return try {
            solver!!.solveEquation(rhs, lhs, op, mode)
        } catch (e: CalcException) {
            error = e.error
            null
        }
    }

    override fun createCachedNode(): Node {
        Invariants.check(error == null)
        val resolver = Resolver(
            currentSession,
            BufferSign.DEFAULT,
            Policy.DEFAULT,
            Filter.DEFAULT,
            Sort.DEFAULT,
            AngleUnit.DEFAULT
        )
        val resultNode = resolver.resolve(result!!)

        // re-create Eq command
        val eqCmdNode = baseNode.copy(false)
        val eqOperator = baseNode.getChildAt(1)
        eqCmdNode.insertChild(1, ArithmeticSolver.withEqOperator(eqOperator, mode))

        // insert result
        cached = CellRules.wrapWithOperator(eqCmdNode, resultNode)

        return cached!!
    }

    override fun computeFlag(): Boolean {
        return result != null || error === ErrorCode.NO_SOLUTION || error === ErrorCode.INFINITE_SOLUTIONS
    }

    override fun getActions(input: String?): Array<Type> {
        return if (error != null) {
            arrayOf(Type.DETAILS)
        } else {
            arrayOf(Type.COPY, Type.INSERT, Type.DETAILS)
        }
    }

    private fun ensureCached() {
        if (solver == null) {
            val solverBuilder = Builder.factory().create(Locale2.DEFAULT, SolverSettings)
            solver = ArithmeticSolver(solverBuilder)
        }
    }

    override fun canEvaluate(): Boolean {
        return true
    }

}
