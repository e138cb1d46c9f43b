/*
 * Bundles three Branch variants as one data value whose hash folds positive, negative and absParam
 * with multiplier 31.
 */
package android.core

internal data class AbsBlockVariants(
    val positive: Branch,
    val negative: Branch,
    val absParam: Branch
) {
    override fun hashCode(): Int {
        var result = positive.hashCode()
        result = result * 31 + negative.hashCode()
        result = result * 31 + absParam.hashCode()
        return result
    }
}
