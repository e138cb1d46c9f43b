/*
 * Holds a term: coefficient and result nodes that can be reassigned, and a fixed Interval2 degree.
 */
package android.core

data class TermInfo(var coef: TreeNode, val degree: Interval2, var result: TreeNode)
