package android.core

/** Holder of the node rules used by the simplifier: the same object as [CellRules]. */
typealias ExpressionSimplifier2 = CellRules
