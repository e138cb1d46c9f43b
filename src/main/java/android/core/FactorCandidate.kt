package android.core

/**
 * A factor found in a polynomial: its coefficients (lowest degree first), whether it cannot be split
 * further, and whether the search stops after it.
 */
data class FactorCandidate(
    private val coefficients: List<Double>,
    private val irreducible: Boolean,
    private val last: Boolean,
) {
    fun coefficients(): List<Double> {
        return coefficients
    }

    fun isIrreducible(): Boolean {
        return irreducible
    }

    fun isFinal(): Boolean {
        return last
    }
}
