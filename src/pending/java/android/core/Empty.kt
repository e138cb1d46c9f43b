package android.core

/** An empty slot of the tree (node type "Empty"): the [ExpressionNode2] of the first commit. */
typealias Empty = ExpressionNode2

/** Does the empty slot stand between two operators (see [ExpressionNode2.isBetweenOperators])? */
fun ExpressionNode2.isBetweenOperators(): Boolean = isBetweenOperators
