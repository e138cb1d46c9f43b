package android.core

import java.math.BigDecimal

/** The range a chart's scale may take: from [limitValue] to [precisionValue]. */
class ChartLimits(val limitValue: BigDecimal, val precisionValue: BigDecimal) {

    companion object {
        @JvmStatic
        val bounds: ChartLimits = ChartLimits(AbstractCalcNode.SmallLimitDecimal, AbstractCalcNode.LARGE_LIMIT_DECIMAL)
    }
}
