package android.core

/** Formula layout node under the name the editor uses. */
typealias LayoutElement = FormulaNode
