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
