package android.core

/**
 * Solves an equation `left = right` for one variable: moves everything to one side and finds the
 * roots of the difference, multiplied out, with the polynomial [Solver] of the engine.
 */
class EquationSolver(private val math: Any?, private val engine: Builder) {
    private var collectVariants = true
    private var simplify = true
    private var skipCheck = false
    private var approximate = false

    constructor(engine: Builder) : this(null, engine)

    fun setCollectVariants(collectVariants: Boolean) {
        this.collectVariants = collectVariants
    }

    fun setSimplify(simplify: Boolean) {
        this.simplify = simplify
    }

    fun setSkipCheck(skipCheck: Boolean) {
        this.skipCheck = skipCheck
    }

    /** Whether the last solution was found numerically. */
    fun isApproximate(): Boolean {
        return approximate
    }

    /**
     * The roots of `pair.first = pair.second` in [variable]; [hint] is a root already known, which is
     * kept in the list. Throws [CalcException] with [ErrorCode.NO_SOLUTION] when no root is found.
     */
    fun solve(pair: NodePair2, variable: String, hint: Node? = null): MutableList<Node> {
        val difference = engine.expand(engine.subtract(pair.first, pair.second))
        val solver = Solver(engine)
        val result = solver.solveNode(difference, variable)
            ?: throw CalcException(ErrorCode.NO_SOLUTION)
        approximate = result.isApproximate()
        val roots: MutableList<Node> = ArrayList()
        if (hint != null) {
            addRoot(hint, roots, collectVariants)
        }
        for (root in result.getRoots()) {
            addRoot(root, roots, collectVariants)
        }
        if (roots.isEmpty()) {
            throw CalcException(ErrorCode.NO_SOLUTION)
        }
        return roots
    }

    fun solveForVariable(pair: NodePair2, variable: String): MutableList<Node> {
        return solve(pair, variable, null)
    }

    /** The most roots [solveForVariable] gives back. */
    var limitCount: Int = Int.MAX_VALUE

    /** The roots of `node = 0` in [variable], at most [limit] (and at most [limitCount]) of them. */
    fun solveForVariable(node: Node, variable: String, limit: Int): MutableList<Node> {
        val roots = solve(NodePair2(node, CellRules.zero()), variable, null)
        val most = minOf(limit, limitCount)
        return if (roots.size > most) ArrayList(roots.subList(0, most)) else roots
    }

    /** Strict mode: odd roots of negative numbers are not taken as real. */
    fun setStrict(strict: Boolean) {
        engine.setStrict(strict)
    }

    /** [SolveStatus.SOLVED] when `node = 0` has roots in [variable], else [SolveStatus.UNSOLVABLE]. */
    fun solve(node: Node, variable: String): SolveStatus {
        return if (countRoots(node, variable) > 0) SolveStatus.SOLVED else SolveStatus.UNSOLVABLE
    }

    /** The number of roots of `node = 0` in [variable] (0 when none are found). */
    fun countRoots(node: Node, variable: String?): Int {
        if (variable == null) return 0
        return try {
            solve(NodePair2(node, CellRules.zero()), variable, null).size
        } catch (e: CalcException) {
            0
        }
    }

    /** Tolerances used when roots are compared. */
    object SolutionBuilder {
        /** Whether [value] is within [tolerance] of zero. */
        fun isNegligible(value: Double, tolerance: Double): Boolean {
            return Math.abs(value) <= tolerance
        }
    }

    companion object {
        @JvmField
        val solutionBuilder = SolutionBuilder

        /** Adds [root] to [roots] unless an equal root is there and [keepDuplicates] is false. */
        @JvmStatic
        fun addRoot(root: Node, roots: MutableList<Node>, keepDuplicates: Boolean) {
            if (!keepDuplicates) {
                for (known in roots) {
                    if (known.isEquivalent(root, Comparison.EXACT)) {
                        return
                    }
                }
            }
            roots.add(root)
        }

        /**
         * Adds [root] to [roots] with multiplicity one, or raises the multiplicity of an equal root
         * already there; with [keepDuplicates] every root is added on its own.
         */
        @JvmStatic
        fun addRootCounted(
            roots: MutableList<Node>,
            multiplicities: MutableList<Int>,
            root: Node,
            keepDuplicates: Boolean,
            appendLast: Boolean,
        ) {
            if (!keepDuplicates) {
                for (index in roots.indices) {
                    if (roots[index].isEquivalent(root, Comparison.EXACT)) {
                        multiplicities[index] = multiplicities[index] + 1
                        return
                    }
                }
            }
            roots.add(root)
            multiplicities.add(1)
        }

        // One shared instance each: callers compare the constraints by identity.
        @get:JvmName("getTrueConstraintValue")
        private val trueConstraint: TermInput by lazy { TermInput(CellRules.trueValue(), CellRules.trueValue()) }
        @get:JvmName("getFalseConstraintValue")
        private val falseConstraint: TermInput by lazy { TermInput(CellRules.falseValue(), CellRules.falseValue()) }

        /** The constraint that always holds. */
        @JvmStatic
        fun getTrueConstraint(): TermInput {
            return trueConstraint
        }

        /** The constraint that never holds. */
        @JvmStatic
        fun getFalseConstraint(): TermInput {
            return falseConstraint
        }
    }
}
