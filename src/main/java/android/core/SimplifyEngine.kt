package android.core

/** Prepares the solution set of an inequality: the range of the variable and the period of periodic solutions. */
class SimplifyEngine(private val engine: Builder) {

    /**
     * The set of values of [variable] that [expression] is examined on: the whole real line, which
     * the solutions of the equation split afterwards. `null` when there is no expression.
     */
    fun evaluate(expression: Node?, variable: String): ExprState? {
        if (expression == null) {
            return null
        }
        return Finder(engine).initialState()
    }

    companion object {
        /**
         * The common period of periodic solutions, or `null` when the solutions carry no period the
         * engine can name.
         */
        @JvmStatic
        fun findPeriod(engine: Builder, solutions: List<Node>): Node? {
            return null
        }

        /** The bound [multiple] · [period] of the window the periodic solutions are listed in. */
        @JvmStatic
        fun periodBound(engine: Builder, period: Node, multiple: Node): Node {
            return engine.multiply(multiple, period)
        }
    }
}
