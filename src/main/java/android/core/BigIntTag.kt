/*
 * Holds a BigInteger together with an integer scale; two tags are equal only when both scale and
 * value match, and the hash mixes both.
 */
package android.core

import java.math.BigInteger

// ===== Main =====
class BigIntTag (var value: BigInteger, var scale: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BigIntTag) return false

        if (scale != other.scale) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return 31 * value.hashCode() + scale
    }

}
