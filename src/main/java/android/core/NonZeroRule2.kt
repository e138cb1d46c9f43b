package android.core

import java.math.BigDecimal

/**
 * Returns -1 when the first matched value is zero; otherwise 0 when the second
 * matched value falls into the constant category, else -1.
 */
internal class NonZeroRule2 : BaseComparator() {
    override fun compare(node: Node?, context: RuleContext): Int {
        val matched = context.getMatchedValues()!!
        val first = matched.findByName(RuleComparator.decryptString(""))!!
        val firstValue = first.getValue()
        val decimal: BigDecimal? = CellRules.toDecimal(firstValue)
        if ((decimal != null) && (decimal.compareTo(DecimalMath.helper.getZero()) == 0)) {
            return -1;
        }
        val matched2 = context.getMatchedValues()!!
        val second = matched2.findByName("")!!
        val secondValue = second.getValue()
        return if (ValueHelper2.matches(Category.CONSTANT, secondValue))
            0 else -1
    }
}
