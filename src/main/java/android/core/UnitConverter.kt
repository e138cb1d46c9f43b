package android.core

import java.math.BigDecimal

/** Converts a value between two units of one conversion group. */
object UnitConverter {
    @JvmStatic
    fun getInstance(): UnitConverter = this

    /** Checks that [value] lies in the range the calculator handles and returns it in its working form. */
    fun normalize(value: BigDecimal): BigDecimal = DecimalMath.instance.checkRange(value)

    /** Converts [value] given in unit [from] to unit [to]. */
    fun convert(value: BigDecimal, from: ConversionUnit, to: ConversionUnit): BigDecimal =
        DecimalMath.instance.convertScale(value, from, to)
}
