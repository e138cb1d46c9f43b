package android.core

import java.math.BigDecimal

/**
 * Ranks a match by the magnitude of a matched number and the sign of a second matched value.
 */
internal class MagnitudeRank(private val source: ExpressionSolver) : BaseComparator() {
    override fun rank(node: Node?, context: MatchFunctionContext): Int {
        val rule = context.getMatchedValues()!!
        val factorVal = source.getNumber(rule, ArgDecoder.decodeString(""))
        if (factorVal == null) {
            return -1
        }
        
        // magnitudes up to one rank highest
        if (factorVal.abs() <= BigDecimal.ONE) {
            return 3
        }
        
        val exp = source.getDecimalValue(context.getMatchedValues(), "")
        if (exp == null) return -1
        
        val exponentSign = exp.signum()
        // 0, 1 or 2 depending on the sign
        return (exponentSign + 1)
    }
}
