/*
 * Requires the matched value r1 to leave the remainder DecimalMath.getBigStep() when taken modulo
 * getBigLimit(). It then computes r = (r1 - step) / limit and stores r0 + r as a number in the
 * matched values. A second stored value is getBigThreshold() when r is an odd integer and one
 * otherwise. The result is -1 when a value is missing or the remainder differs; otherwise it is 0,
 * 1 or 2 for r0 + r below, at or above zero.
 */
package android.core

import java.math.BigDecimal

class ReciprocalRule(private val context: Evaluator) : ConditionCheck() {
    override fun applyRule(node: Node?, ctx: RuleContext): Int {
        val ku = this.context

        val cr1 = ctx.getMatchedValues()!!
        val r1 = ku.getDecimalValue(cr1, "")
        if (r1 == null) {
            return -1
        }
        val dr = this.context.context.getDecimalMath()
        val h = DecimalMath

        val temp = dr.modulo(r1, h.getBigLimit())
        if (temp.compareTo(h.getBigStep()) != 0) {
            return -1
        }

        val r0 = ku.getDecimalValue(ctx.getMatchedValues(), "")
        if (r0 == null) {
            return -1
        }

        val a: BigDecimal = dr.subtract2(r1, h.getBigStep())
        val r = dr.divide2(a, h.getBigLimit())
        val r3 = dr.add2(r0, r)
        val cr3 = ctx.getMatchedValues()
        cr3.putValue("", CellRules.createNumber(r3))

        val odd = dr.isOddInteger(r)
        val flipped = if (odd) h.getBigThreshold() else BigDecimal.ONE
        ctx.getMatchedValues().putValue(ObjectRes.decode(""), CellRules.createNumber(flipped))

        val sign = r3.compareTo(BigDecimal.ZERO)
        if (sign < 0) {
            return 0
        }
        if (sign == 0) {
            return 1
        }
        return 2
    }
}
