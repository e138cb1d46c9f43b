/*
 * Holds two tree nodes as a mutable pair compared by value. It also checks the second node against
 * the constant, unit and number-one nodes from CellRules.
 */
package android.core

class NodePair2(var first: TreeNode, var second: TreeNode) {
    constructor(left: NodePair2) : this(left.first, left.second)

    /** The left side ([first]). */
    fun left(): TreeNode = first

    /** The right side ([second]). */
    fun right(): TreeNode = second

    fun isSecondConstant(): Boolean {
        return second == Calculator.CellRules.constantNode()
    }

    /**
     * Builds the new pair from each node's copy(true, false) result instead of reusing the same
     * node objects.
     */
    fun copy(): NodePair2 {
        return NodePair2(
            first.copy(true, false),
            second.copy(true, false)
        )
    }

    fun isSecondDefined(): Boolean {
        return Calculator.CellRules.isNumberOne(second)
    }

    fun isSecondUnit(): Boolean {
        return second == Calculator.CellRules.unitNode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NodePair2) {
            return false
        }
        if (this.first != other.first) {
            return false
        }
        if (this.second != other.second) {
            return false
        }
        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal pairs share a hash. Because the
     * fields are var, reassigning one also changes the hash.
     */
    override fun hashCode(): Int {
        return (this.first.hashCode() * 31) + this.second.hashCode()
    }

    override fun toString(): String {
        val nodeHelper = this.first.toString()
        return ("" + nodeHelper + this.second.toString()) + ""
    }
}
