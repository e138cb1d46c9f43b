package android.core

/** Quotient and remainder of a division of polynomials (see [divide]). */
class PolynomialQuotient(@JvmField val quotient: Node, private val remainder: Node) {

    /** What is left over: a polynomial of lower degree than the divisor. */
    fun getRemainder(): Node = remainder
}
