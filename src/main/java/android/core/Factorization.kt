package android.core

/** A polynomial written as a constant factor times powers of polynomial factors. */
class Factorization {
    private var factor: Node = CellRules.one()
    private val entries: MutableList<FactorEntry> = ArrayList()

    fun factor(): Node {
        return factor
    }

    fun setFactor(factor: Node) {
        this.factor = factor
    }

    fun entries(): MutableList<FactorEntry> {
        return entries
    }
}
