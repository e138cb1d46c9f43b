/*
 * Supplies terms to SeriesEvaluator as a running product held in rounding, and wraps each start
 * decimal in a DecimalTerm.
 */
package android.core

import java.math.BigDecimal
import java.math.MathContext

class PrecisionContext : SeriesEvaluator() {

    companion object {
        @JvmStatic
        val instance = PrecisionContext()
    }

    private var precisionLevel = 0

    private var rounding: Fraction = Fraction.one

    override fun createTerm(): Fraction {
        return rounding
    }

    /**
     * Multiplies by the pre-incremented level, so successive calls give 1, 2, 6, 24: the factorial
     * of the call count.
     */
    override fun advance() {
        rounding = createTerm().multiplyByInt(++precisionLevel)
    }

    override fun start(decimal: BigDecimal?, precisionContext: MathContext): Resettable {
        return DecimalTerm(decimal!!, precisionContext)
    }

}
