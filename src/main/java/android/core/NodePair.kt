/*
 * A mutable holder for two optional tree nodes, both null by default.
 */
package android.core

class NodePair(var left: TreeNode? = null,
               var right: TreeNode? = null) {
}
