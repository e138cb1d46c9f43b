package android.core

/**
 * Values provided by [AbstractCalcNode].
 */
@Suppress("EmptyMethod")
class NumericConstants {
    fun getPrecisionValue() = AbstractCalcNode.getSmallDecimal()

    fun getScaleFactor() = AbstractCalcNode.ensureCached()

    fun getDefaultUnit() = AbstractCalcNode.runWork()

    fun getLimitValue() = AbstractCalcNode.getSmallLimitDecimal()
}

/** The numeric values of [AbstractCalcNode] (read as `AbstractCalcNode.NumericConstants`). */
val AbstractCalcNode.Companion.NumericConstants: NumericConstants get() = NumericConstants()

/** The smallest value counted as non-zero (see [AbstractCalcNode.SmallLimitDecimal]). */
fun AbstractCalcNode.Companion.getSmallDecimal(): java.math.BigDecimal = SmallLimitDecimal

/** The largest value handled (see [AbstractCalcNode.LARGE_LIMIT_DECIMAL]). */
fun AbstractCalcNode.Companion.ensureCached(): java.math.BigDecimal = LARGE_LIMIT_DECIMAL

/** The node standing for "no value" (see [AbstractCalcNode.DEFAULT_ROOT]). */
fun AbstractCalcNode.Companion.runWork(): Node = DEFAULT_ROOT

/** The smallest value counted as non-zero (see [AbstractCalcNode.SmallLimitDecimal]). */
fun AbstractCalcNode.Companion.getSmallLimitDecimal(): java.math.BigDecimal = SmallLimitDecimal
