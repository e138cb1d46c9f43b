/*
 * Holds the outcome of a polynomial root search: the roots found, the remaining factor, and two
 * flags. Two sets of accessors reach the same fields. getRemainder and factor share remainder, and
 * isForcedImaginaryResults and isApproximate share forcedImaginaryResults, so a write through one
 * name is seen through the other. Equality and hashing cover all four fields.
 */
package android.core

class PolynomialRootsResult(private var roots: List<TreeNode>, private var remainder: TreeNode,
                            private var forcedImaginaryResults: Boolean = false, private var checkResults: Boolean = false) {

    /**
     * Returns the stored list itself, so additions made through roots() show up here too.
     */
    fun getRoots(): List<TreeNode> {
        return roots
    }

    fun setRoots(roots: List<TreeNode>) {
        this.roots = roots
    }

    fun getRemainder(): TreeNode {
        return remainder
    }

    fun setRemainder(remainder: TreeNode) {
        this.remainder = remainder
    }

    fun isForcedImaginaryResults(): Boolean {
        return forcedImaginaryResults
    }

    // The solver reads the roots, the remaining factor and the approximation flag under these names.
    @Suppress("UNCHECKED_CAST")
    fun roots(): MutableList<TreeNode> {
        // When the stored list is not a MutableList, it is replaced once by an ArrayList copy.
        // This lets the cast succeed, and every later call, and getRoots, then share that one
        // list.
        if (roots !is MutableList<*>) {
            roots = ArrayList(roots)
        }
        return roots as MutableList<TreeNode>
    }

    fun factor(): TreeNode {
        return remainder
    }

    fun setFactor(factor: TreeNode) {
        this.remainder = factor
    }

    fun isApproximate(): Boolean {
        return forcedImaginaryResults
    }

    fun setApproximate(approximate: Boolean) {
        this.forcedImaginaryResults = approximate
    }

    fun isCheckResults(): Boolean {
        return checkResults
    }

    fun setCheckResults(checkResults: Boolean) {
        this.checkResults = checkResults
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PolynomialRootsResult) return false

        if (roots != other.roots) return false
        if (remainder != other.remainder) return false
        if (forcedImaginaryResults != other.forcedImaginaryResults) return false
        if (checkResults != other.checkResults) return false

        return true
    }

    override fun hashCode(): Int {
        var result = roots.hashCode()
        result = 31 * result + remainder.hashCode()
        result = 31 * result + forcedImaginaryResults.hashCode()
        result = 31 * result + checkResults.hashCode()
        return result
    }

    override fun toString(): String {
        return "PolynomialRoots(" +
                "roots=$roots, " +
                "remainder=$remainder, " +
                "forcedImaginaryResults=$forcedImaginaryResults, " +
                "checkResults=$checkResults" + ""
    }

}
