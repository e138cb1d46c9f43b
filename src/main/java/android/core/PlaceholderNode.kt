package android.core

/** Another name of [ExpressionNode2]. */
typealias PlaceholderNode = ExpressionNode2
