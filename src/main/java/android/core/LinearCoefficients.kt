/*
 * Holds two expression nodes, alpha and beta, as one value.
 */
package android.core

data class LinearCoefficients(val alpha: Node, val beta: Node) {
    override fun toString(): String = "LinearCoefficients(alpha=" + alpha + ", beta=" + beta + ""
}
