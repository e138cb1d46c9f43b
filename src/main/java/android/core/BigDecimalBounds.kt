/*
 * Exposes the graph view's minimum and maximum X as a lower and upper bound, read fresh on each
 * access.
 */
package android.core

import java.math.BigDecimal

class BigDecimalBounds {
    val lowerBound: BigDecimal
        get() = GraphView.getMinX()

    val upperBound: BigDecimal
        get() = GraphView.maxX
}
