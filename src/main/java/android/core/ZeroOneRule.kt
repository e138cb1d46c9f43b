package android.core

import java.math.BigDecimal

class ZeroOneRule : ConditionCheck() {
    override fun applyRule(
        node: Node?,
        ctx: RuleContext,
    ): Int {
        val descriptor = IntervalResolver.evaluate(ctx, "")

        if (descriptor == null) {
            return -1
        }

        if (descriptor.base == BigDecimal.ZERO) {
            return -1
        }

        if ((descriptor.getStep() == BigDecimal.ONE)) {
            return 0
        }

        if ((descriptor.getStep() == DecimalMath.getBigStep())) {
            return 1
        }

        return -1
    }
}
