package android.core

/**
 * Values provided by [AbstractCalcNode].
 */
@Suppress("EmptyMethod")
class NumericConstants {
    fun getPrecisionValue() = AbstractCalcNode.SmallLimitDecimal

    fun getScaleFactor() = AbstractCalcNode.LARGE_LIMIT_DECIMAL

    fun getDefaultUnit() = AbstractCalcNode.DEFAULT_ROOT

    fun getLimitValue() = AbstractCalcNode.SmallLimitDecimal
}

/** The numeric values of [AbstractCalcNode] (read as `AbstractCalcNode.NumericConstants`). */
val AbstractCalcNode.Companion.NumericConstants: NumericConstants get() = NumericConstants()
