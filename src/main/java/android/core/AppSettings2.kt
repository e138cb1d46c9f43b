/*
 * Holds an immutable pair of BigDecimals with value equality, a string form and shared constants.
 */
package android.core

import java.math.BigDecimal

class AppSettings2(val first: BigDecimal, val second: BigDecimal) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AppSettings2) return false
    // BigDecimal equality also compares scale, so 1.0 and 1.00 make unequal pairs.
    if (this.first != other.first) return false
    if (this.second != other.second) return false
    return true
  }

  override fun hashCode(): Int {
    var result = first.hashCode()
    result = 31 * result + second.hashCode()
    return result
  }

  override fun toString(): String {
    // Joins both numbers with no separator, so ONE prints as 10.
    val res = "" + this.first + this.second + ""
    return res
  }

  companion object {
    val ZERO = AppSettings2(BigDecimal.ZERO, BigDecimal.ZERO)
    val ONE = AppSettings2(BigDecimal.ONE, BigDecimal.ZERO)
    val TEN = AppSettings2(BigDecimal.TEN, BigDecimal.ZERO)
    @JvmStatic
    val DEFAULT = AppSettings2(DecimalMath.helper.sqrt3, BigDecimal.ZERO)
  }
}
