/*
 * Holds a radical substitution's base node, maximal exponent and substitution count, with equality
 * and hashing defined over all three.
 */
package android.core

import java.math.BigDecimal

/**
 * Operands of a radical substitution: base, maximal exponent and substitution count
 */
class RadicalSubstOperands(val base: TreeNode, var maxExponent: BigDecimal, var substCount: Int)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) {
            return true
        }
        if (other !is RadicalSubstOperands) {
            return false
        }

        if (base != other.base) {
            return false
        }
        // BigDecimal equality also compares scale, so exponents 2 and 2.0 make two operand sets
        // unequal.
        if (maxExponent != other.maxExponent) {
            return false
        }

        return substCount == other.substCount
    }

    override fun hashCode(): Int
    {
        var result = base.hashCode()
        // Combines the same three fields that equals compares, using the multiply-by-31 scheme, so
        // equal instances get the same hash.
        result = 31 * result + maxExponent.hashCode()
        result = 31 * result + substCount
        return result
    }

    override fun toString(): String =
        "RadicalSubstOperands(base=$base, maxExponent=$maxExponent, substCount=$substCount"
}
