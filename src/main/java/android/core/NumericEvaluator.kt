package android.core

import java.math.BigDecimal
import java.math.MathContext

/** Evaluates an expression in floating point with values bound to its variables, for numeric searches. */
class NumericEvaluator(private val mode: Any?) {
    private val engine = Evaluator2()

    /** Whether complex values count as results; otherwise they give NaN. */
    @JvmField
    var allowComplex = true

    /** Set when the search was found to have no proper result. */
    @JvmField
    var degenerate = false

    /** Binds [name] to [value] for the next evaluations. */
    fun bind(name: String, value: ComplexDouble) {
        engine.setVariable(name, value)
    }

    /** The real value of [node] with the bound variables. */
    fun evaluate(node: Node): Double {
        val value = engine.evaluateFresh(node)
        if (!allowComplex && value.imaginary != 0.0) {
            return Double.NaN
        }
        return value.real
    }

    companion object {
        /** [value] rounded to [digits] significant digits. */
        @JvmStatic
        fun round(value: Double, digits: Int): Double {
            if (value.isNaN() || value.isInfinite() || value == 0.0) {
                return value
            }
            return BigDecimal(value).round(MathContext(digits)).toDouble()
        }

        /** A number node for [value]. */
        @JvmStatic
        fun toNode(context: Builder, value: Double): Node {
            return CellRules.createNumber(BigDecimal.valueOf(value))
        }
    }
}
