package android.core

import java.math.BigDecimal

/** One data point of a scatter chart, with exact coordinates. */
class ChartPoint(val chart: GraphView3) {
    var x: BigDecimal? = null
    var y: BigDecimal? = null
}
