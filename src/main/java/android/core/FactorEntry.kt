package android.core

/** One factor of a [Factorization]: a polynomial by its coefficients (lowest degree first) and its power. */
class FactorEntry(private val coefficients: List<Double>, private var multiplicity: Int) {

    fun coefficients(): List<Double> {
        return coefficients
    }

    fun multiplicity(): Int {
        return multiplicity
    }

    fun setMultiplicity(multiplicity: Int) {
        this.multiplicity = multiplicity
    }
}
