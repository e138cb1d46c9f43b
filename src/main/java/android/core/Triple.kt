package android.core

/**
 * Holds one required tree node and two optional ones, all fixed at construction.
 */
class Triple(first: TreeNode, second: TreeNode?, third: TreeNode?) {
    val first: TreeNode
    val second: TreeNode?
    val third: TreeNode?

    init {
        this.first = first
        this.second = second
        this.third = third
    }
}
