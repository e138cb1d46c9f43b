package android.core

import java.math.BigDecimal
import java.math.MathContext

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
        /** The free whole-number parameter a periodic solution is written with (x = a + p·_n). */
        private const val PARAMETER = "_n"

        /**
         * The common period of periodic solutions, or `null` when the solutions carry no period the
         * engine can name. The period of one solution is the step of its value as the parameter goes
         * from 0 to 1; the common one is the longest, when the others fit in it a whole number of times.
         */
        @JvmStatic
        fun findPeriod(engine: Builder, solutions: List<Node>): Node? {
            var period: BigDecimal? = null
            for (solution in solutions) {
                val value = CellRules.extractValue(solution) ?: return null
                val start = engine.evaluate(engine.substitute(value, PARAMETER, CellRules.zero()), true)
                val next = engine.evaluate(engine.substitute(value, PARAMETER, CellRules.one()), true)
                if (!CellRules.isNumber(start) || !CellRules.isNumber(next)) return null
                val step = CellRules.getBigDecimal(next).subtract(CellRules.getBigDecimal(start)).abs()
                if (step.signum() == 0) return null
                val longer = if (period == null || step > period) step else period
                val shorter = if (period == null || step > period) period ?: step else step
                val times = longer.divide(shorter, MathContext.DECIMAL64)
                if (times.subtract(times.setScale(0, java.math.RoundingMode.HALF_UP)).abs() > BigDecimal("1e-9")) return null
                period = longer
            }
            return if (period == null) null else CellRules.createNumber(period)
        }

        /** The bound [multiple] · [period] of the window the periodic solutions are listed in. */
        @JvmStatic
        fun periodBound(engine: Builder, period: Node, multiple: Node): Node {
            return engine.multiply(multiple, period)
        }
    }
}
