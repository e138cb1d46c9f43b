package android.core

import java.math.BigDecimal

class BigDecimalBounds {
    val lowerBound: BigDecimal
        get() = GraphView.maxX

    val upperBound: BigDecimal
        get() = GraphView.getMinX()
}
