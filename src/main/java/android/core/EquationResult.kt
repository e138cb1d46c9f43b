/*
 * Wraps a list of TreeNode results as a value object whose equality, hash and text all follow the
 * list. Two results holding equal lists therefore compare equal and hash alike.
 */
package android.core

class EquationResult(private var results: List<@JvmSuppressWildcards TreeNode> = ArrayList()) {

    fun getResults(): List<TreeNode> {
        return results
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EquationResult) return false

        if (results != other.results) return false

        return true
    }

    override fun hashCode(): Int {
        return results.hashCode()
    }

    override fun toString(): String {
        return "EquationResult(" +
                "result=" + results +
                ")"
    }

}
