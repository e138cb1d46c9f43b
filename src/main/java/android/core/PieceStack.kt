package android.core

/** Formula layout node under the name the score row extends. */
typealias PieceStack = FormulaNode
