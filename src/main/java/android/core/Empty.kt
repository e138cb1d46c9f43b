package android.core

/** An empty slot of the tree (node type "Empty"), another name of [ExpressionNode2]. */
typealias Empty = ExpressionNode2

/** Does the empty slot stand between two operators (see [ExpressionNode2.isBetweenOperators])? */
fun ExpressionNode2.isBetweenOperators(): Boolean = isBetweenOperators

/** Does the empty slot stand in a fraction (see [ExpressionNode2.isInFraction])? */
fun ExpressionNode2.isInFraction(): Boolean = isInFraction
