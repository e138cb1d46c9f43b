package android.core

/** Another name of [ExpressionChain]. */
typealias ChainNode = ExpressionChain
