/*
 * Bundles three Grid values immutably; equality and hashing come from the data class, while
 * toString joins all three with no separators.
 */
package android.core

data class DiagonalParameters(val primary: Grid, val secondary: Grid, val tertiary: Grid) {

    override fun toString(): String {
        return "DiagonalParameters(P=" + primary + "" + secondary + "" + tertiary + ")"
    }
}
