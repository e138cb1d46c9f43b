/*
 * Bundles a left node, a relation flag and a right node together.
 */
package android.core

data class InequalitySides(
    val left: TreeNode,
    val relation: Flag,
    val right: TreeNode
)
