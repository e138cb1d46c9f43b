/*
 * Pairs the L and U grids of an LU decomposition.
 */
package android.core

data class LuDecompParameters(
    val lMatrix: Grid,
    val uMatrix: Grid
) {
    override fun toString(): String = "LUDecompParameters(L=" + lMatrix + "" + uMatrix + ")"
}
