package android.core

// Outcome of updating an expression: the resulting node and whether it was
// re-evaluated.

data class UpdateExprInfo(val result: Node, val reevaluated: Boolean)
