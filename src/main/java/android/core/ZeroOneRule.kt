/*
 * Evaluates an interval descriptor from the context. Returns 0 when its step is one and 1 when its
 * step equals DecimalMath.getBigStep(). Returns -1 when there is no descriptor, its base is zero,
 * or the step is neither value.
 */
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

        if (descriptor.base.compareTo(BigDecimal.ZERO) == 0) {
            return -1
        }

        if ((descriptor.getStep().compareTo(BigDecimal.ONE) == 0)) {
            return 0
        }

        if ((descriptor.getStep().compareTo(DecimalMath.getBigStep()) == 0)) {
            return 1
        }

        return -1
    }
}
