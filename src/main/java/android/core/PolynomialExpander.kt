package android.core

/** Multiplies out products and integer powers of sums so that a polynomial is written as a sum of terms. */
class PolynomialExpander(private val context: Builder) {

    /** [node] expanded in [variable]: the engine expands it with expansion switched on. */
    fun expand(node: Node, variable: String): Node {
        val previous = context.isExpanding()
        context.setExpanding(true)
        try {
            return context.simplify(node, true)
        } finally {
            context.setExpanding(previous)
        }
    }
}
