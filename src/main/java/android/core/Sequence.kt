package android.core

/** A chain of operands and operators (node type "BinarySequence"): the [ExpressionChain] of the first commit. */
typealias Sequence = ExpressionChain
