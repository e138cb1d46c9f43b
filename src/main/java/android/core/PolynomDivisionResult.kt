/*
 * Pairs the quotient and remainder nodes of a division; as a data class, two results are equal
 * when both nodes are equal.
 */
package android.core

data class PolynomDivisionResult(val quotient: Node, val remainder: Node)
