package android.core

/** Another name of [ExpressionChain]. */
typealias SequenceNode = ExpressionChain
