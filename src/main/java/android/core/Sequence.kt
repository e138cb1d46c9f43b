package android.core

/** A chain of operands and operators (node type "BinarySequence"), another name of [ExpressionChain]. */
typealias Sequence = ExpressionChain
