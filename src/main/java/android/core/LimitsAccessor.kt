/*
 * Exposes CalcModePrefs limits, reading them again on every property access.
 */
package android.core

import java.math.BigDecimal

class LimitsAccessor {
    val maxLength: Int
        get() = CalcModePrefs.getMaxLength()

    val maxValue: BigDecimal?
        get() = BigDecimal.valueOf(CalcModePrefs.getMaxValue().toLong())
}
